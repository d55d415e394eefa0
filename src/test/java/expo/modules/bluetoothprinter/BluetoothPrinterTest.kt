/*
 * Tests the BluetoothPrinter module through the Expo host, calling it as JavaScript would. Before
 * each test the app gets BLUETOOTH_CONNECT, an enabled adapter and two bonded devices, only one of
 * them named, and is then launched. The lazy socket stands in for the printer's end, and
 * restoreSdk undoes any SDK_INT a test forces.
 */
package expo.modules.bluetoothprinter

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.os.Build
import com.lorlarex.app.MainActivity
import com.lorlarex.app.launchApp
import expo.modules.kotlin.AppContext
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.util.ReflectionHelpers
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BluetoothPrinterTest {
  private val address = "00:11:22:AA:BB:CC"
  private val app = RuntimeEnvironment.getApplication()
  private val sdk = Build.VERSION.SDK_INT
  private lateinit var adapter: BluetoothAdapter
  private lateinit var controller: ActivityController<MainActivity>
  private lateinit var expo: AppContext
  /** Robolectric hands out one RFCOMM socket; its output sink plays the printer. */
  private val socket by lazy { adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(UUID.randomUUID()) }

  @Before
  fun pairPrinter() {
    shadowOf(app).grantPermissions(BLUETOOTH_CONNECT)
    adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
    shadowOf(adapter).setEnabled(true)
    val printer = adapter.getRemoteDevice(address).also { shadowOf(it).setName("Receipt printer") }
    // The second device has no name, which pairedPrinters must report as Unknown device.
    shadowOf(adapter).setBondedDevices(setOf(printer, adapter.getRemoteDevice("00:11:22:AA:BB:DD")))
    launchApp().let { (launched, host) -> controller = launched; expo = host }
  }

  @After
  fun restoreSdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

  private fun call(function: String, vararg args: Any?) = expo.call("BluetoothPrinter", function, *args)

  @Test
  fun listsPairedPrintersNamingBlankOnesUnknown() {
    // Compared as sets, so the order in which the module lists the devices does not matter.
    val printers = setOf(mapOf("address" to address, "name" to "Receipt printer"), mapOf("address" to "00:11:22:AA:BB:DD", "name" to "Unknown device"))
    assertEquals(printers, (call("pairedPrinters").value as List<*>).toSet())
  }

  @Test
  fun connectsPrintsTheLowBytesAndDisconnects() {
    assertEquals("NOT_CONNECTED", call("printRaw", listOf(1)).code)
    assertEquals(true, call("connect", address).value)
    assertEquals(true, call("isConnected").value)
    // Only the low 8 bits of each value are sent: 255 becomes the byte 0xFF, read back as -1, and
    // 256 (0x100) becomes 0.
    assertEquals(true, call("printRaw", listOf(27, 64, 255, 256, 65)).value)
    val sink = shadowOf(socket).outputStreamSink
    assertArrayEquals(byteArrayOf(27, 64, -1, 0, 65), ByteArray(sink.available()).also { sink.read(it) })
    assertEquals(true, call("disconnect").value)
    assertEquals(false, call("isConnected").value)
    assertEquals("NOT_CONNECTED", call("printRaw", listOf(1)).code)
  }

  @Test
  fun failedPrintDropsTheLink() {
    call("connect", address)
    // Closing the sink makes the module's next write fail.
    shadowOf(socket).outputStreamSink.close()
    assertEquals("PRINT_FAILED", call("printRaw", listOf(1)).code)
    // A failed print also drops the link, so the next print gets NOT_CONNECTED rather than another
    // PRINT_FAILED.
    assertEquals(false, call("isConnected").value)
    assertEquals("NOT_CONNECTED", call("printRaw", listOf(1)).code)
  }

  @Test
  fun teardownDropsTheLink() {
    call("connect", address)
    // Destroying the activity destroys the host and its AppContext, which must close the module's
    // socket.
    controller.destroy()
    assertFalse(socket.isConnected)
  }

  @Test
  fun connectRejectsAClosedSocketAndAMalformedAddress() {
    // Touching socket here creates it and closes it before the module ever connects through it.
    socket.close()
    assertEquals("CONNECT_FAILED", call("connect", address).code)
    assertEquals(false, call("isConnected").value)
    // An address too short to be valid gives NOT_FOUND rather than CONNECT_FAILED.
    assertEquals("NOT_FOUND", call("connect", "00:11:22").code)
  }

  @Test
  fun rejectsWithoutPermissionOrWithBluetoothOff() {
    shadowOf(app).denyPermissions(BLUETOOTH_CONNECT)
    assertEquals("PERMISSION", call("pairedPrinters").code)
    assertEquals("PERMISSION", call("connect", address).code)
    shadowOf(app).grantPermissions(BLUETOOTH_CONNECT)
    shadowOf(adapter).setEnabled(false)
    assertEquals("BLUETOOTH_OFF", call("pairedPrinters").code)
    assertEquals("BLUETOOTH_OFF", call("connect", address).code)
    // The adapter is still off here, so NO_BLUETOOTH shows that missing support is checked before
    // whether Bluetooth is on.
    ShadowBluetoothAdapter.setIsBluetoothSupported(false)
    assertEquals("NO_BLUETOOTH", call("pairedPrinters").code)
  }

  @Test
  fun permissionAnswerFollowsTheGrant() {
    val granted = mapOf("granted" to true, "status" to "granted", "expires" to "never", "canAskAgain" to true)
    assertEquals(granted, call("requestPermissionsAsync").value)
    shadowOf(app).denyPermissions(BLUETOOTH_CONNECT)
    assertEquals(mapOf("granted" to false, "status" to "denied", "expires" to "never", "canAskAgain" to false), call("requestPermissionsAsync").value)
    // BLUETOOTH_CONNECT is a runtime permission only from API 31, so at R (API 30) the module must
    // report granted even though the denial still stands.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    assertEquals(granted, call("requestPermissionsAsync").value)
  }
}
