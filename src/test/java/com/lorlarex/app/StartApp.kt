/*
 * Runs the whole app once under Robolectric and prints each answer. Before launching, it gives the
 * device granted permissions, an enabled adapter with one named bonded printer, and a picture
 * before the camera. It then connects, prints and disconnects through the printer module, mounts
 * and activates a camera view, waits out a capture, and destroys the activity.
 */
package com.lorlarex.app

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.CAMERA
import android.bluetooth.BluetoothManager
import android.graphics.BitmapFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * The app's start: `mvn -q test -Dtest=StartApp`. It launches the app under Robolectric as Android
 * does, gives the device what it would have, then plays the JavaScript side through the host. Inputs:
 * -Dprinter.address, -Dprinter.name, -Dprint.text and -Dscene (a picture file before the camera).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
  @Test
  fun start() {
    val address = System.getProperty("printer.address", "00:11:22:AA:BB:CC")
    val text = System.getProperty("print.text", "Hello, printer!\n")
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(BLUETOOTH_CONNECT, CAMERA)
    val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
    shadowOf(adapter).setEnabled(true)
    val printer = adapter.getRemoteDevice(address)
    shadowOf(printer).setName(System.getProperty("printer.name", "Receipt printer"))
    shadowOf(adapter).setBondedDevices(setOf(printer))
    // A missing file decodes to null, which leaves the camera with nothing to bind, so the view
    // reports an error instead of frames.
    ProcessCameraProvider.scene = BitmapFactory.decodeFile(System.getProperty("scene", "src/test/resources/scene.png"))

    val (controller, expo) = launchApp()
    fun call(module: String, function: String, vararg args: Any?) =
      expo.call(module, function, *args).also { println("$module.$function: ${it.code ?: ""} ${it.value}") }

    call("BluetoothPrinter", "requestPermissionsAsync")
    call("BluetoothPrinter", "pairedPrinters")
    call("BluetoothPrinter", "connect", address)
    // Kotlin bytes are signed, so and 0xFF turns each into the 0..255 value printRaw takes: a
    // UTF-8 byte of -61 is sent as 195.
    call("BluetoothPrinter", "printRaw", text.toByteArray().map { it.toInt() and 0xFF })
    // Reads back the bytes the module wrote, from the output sink of the RFCOMM socket that the
    // shadow device hands out.
    val sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).outputStreamSink
    println("The printer received: " + String(ByteArray(sink.available()).also { sink.read(it) }))
    call("BluetoothPrinter", "isConnected")
    call("BluetoothPrinter", "disconnect")

    expo.onViewEvent = { _, name, payload -> println("ProductVision $name: ${payload["quality"] ?: payload["message"]}") }
    val camera = expo.mountView("ProductVision")
    expo.setProp(camera, "active", true)
    idle(1000)
    val sample = expo.call("ProductVision", "capture")
    // Capture settles asynchronously; the clock is advanced in 100 ms steps until it does.
    while (!sample.settled) idle(100)
    val result = sample.value as? Map<*, *>
    val answer = result?.let { "embedding of ${(it["embedding"] as List<*>).size} values, thumbnail ${it["thumbnailUri"]}" }
    println("ProductVision.capture: ${answer ?: "${sample.code} ${sample.value}"}")
    expo.setProp(camera, "active", false)
    controller.destroy()
  }
}
