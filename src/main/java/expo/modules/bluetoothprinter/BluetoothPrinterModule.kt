/*
 * Lets JavaScript drive a paired classic Bluetooth printer: it asks for the connect permission,
 * lists bonded devices, opens an RFCOMM socket to one address and writes raw bytes to it. The
 * socket field is the only shared state; connect replaces it, while disconnect, module teardown
 * and a failed write close and clear it. Callers request permission, pick an address from
 * pairedPrinters and connect before printRaw, which rejects while no connected socket is held.
 */
package expo.modules.bluetoothprinter

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import expo.modules.interfaces.permissions.Permissions
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import java.io.IOException
import java.util.UUID

private const val SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB"

class BluetoothPrinterModule : Module() {
  /** The printer we are connected to, or null when nothing is connected. */
  private var socket: BluetoothSocket? = null

  /**
   * Null when the React context is gone or there is no Bluetooth service or adapter.
   */
  private fun adapter(): BluetoothAdapter? {
    val manager = appContext.reactContext?.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
    return manager?.adapter
  }

  /**
   * Below Android 12 (API S) this returns true without checking; newer versions need a live React
   * context and a granted BLUETOOTH_CONNECT.
   */
  private fun hasConnectPermission(): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
    val context = appContext.reactContext ?: return false
    return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
  }

  /**
   * Swallows IOException so cleanup paths never throw; a null socket is ignored.
   */
  private fun closeQuietly(target: BluetoothSocket?) {
    try {
      target?.close()
    } catch (_: IOException) {
    }
  }

  private fun dropSocket() {
    closeQuietly(socket)
    socket = null
  }

  override fun definition() = ModuleDefinition {
    Name("BluetoothPrinter")

    // Drop any open printer connection when the module is torn down.
    OnDestroy {
      dropSocket()
    }

    // Below API S the promise resolves with a granted-shaped map without prompting; otherwise the
    // Expo permissions helper asks for BLUETOOTH_CONNECT and settles the promise itself.
    AsyncFunction("requestPermissionsAsync") { promise: Promise ->
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        promise.resolve(mapOf("granted" to true, "status" to "granted", "expires" to "never", "canAskAgain" to true))
        return@AsyncFunction
      }

      Permissions.askForPermissionsWithPermissionsManager(
        appContext.permissions,
        promise,
        Manifest.permission.BLUETOOTH_CONNECT
      )
    }

    // List the devices this phone is already paired with.
    AsyncFunction("pairedPrinters") { promise: Promise ->
      if (!hasConnectPermission()) {
        promise.reject("PERMISSION", "Bluetooth permission is not granted. Allow nearby devices, then search again.", null)
        return@AsyncFunction
      }

      val bluetooth = adapter()
      if (bluetooth == null) {
        promise.reject("NO_BLUETOOTH", "This device has no Bluetooth adapter.", null)
        return@AsyncFunction
      }
      if (!bluetooth.isEnabled) {
        promise.reject("BLUETOOTH_OFF", "Bluetooth is off. Turn it on, then search again.", null)
        return@AsyncFunction
      }

      // A null bonded set gives an empty list; a name read that throws SecurityException becomes
      // blank and is then shown as "Unknown device".
      val devices = (bluetooth.bondedDevices ?: emptySet()).map { device ->
        val name = try {
          device.name ?: ""
        } catch (_: SecurityException) {
          ""
        }
        mapOf(
          "address" to device.address,
          "name" to name.ifBlank { "Unknown device" }
        )
      }
      promise.resolve(devices)
    }

    AsyncFunction("connect") { address: String, promise: Promise ->
      if (!hasConnectPermission()) {
        promise.reject("PERMISSION", "Bluetooth permission is not granted. Allow nearby devices, then try again.", null)
        return@AsyncFunction
      }

      val bluetooth = adapter()
      if (bluetooth == null || !bluetooth.isEnabled) {
        promise.reject("BLUETOOTH_OFF", "Bluetooth is off. Turn it on, then try again.", null)
        return@AsyncFunction
      }

      // A malformed address string throws IllegalArgumentException here, which becomes a NOT_FOUND
      // rejection before the current socket is touched.
      val device = try {
        bluetooth.getRemoteDevice(address)
      } catch (_: IllegalArgumentException) {
        promise.reject("NOT_FOUND", "That printer address is not valid. Search again.", null)
        return@AsyncFunction
      }

      // Drop any existing connection before opening a new one.
      dropSocket()

      // Declared outside try so the catch blocks can close a socket that was created but failed to
      // connect.
      var newSocket: BluetoothSocket? = null
      try {
        newSocket = device.createRfcommSocketToServiceRecord(UUID.fromString(SPP_UUID))
        newSocket.connect()
        // Stored only after connect() returns, so this path never leaves an unconnected socket in
        // the field.
        socket = newSocket
        promise.resolve(true)
      } catch (e: IOException) {
        closeQuietly(newSocket)
        dropSocket()
        promise.reject("CONNECT_FAILED", "Printer did not connect. Check it is powered on, in range and paired, then try again.", e)
      } catch (e: SecurityException) {
        closeQuietly(newSocket)
        promise.reject("PERMISSION", "Bluetooth permission is not granted. Allow nearby devices, then try again.", e)
      }
    }

    Function("disconnect") {
      dropSocket()
      true
    }

    Function("isConnected") {
      socket?.isConnected == true
    }

    AsyncFunction("printRaw") { data: List<Int>, promise: Promise ->
      val current = socket
      if (current == null || !current.isConnected) {
        promise.reject("NOT_CONNECTED", "No printer is connected. Connect a printer first.", null)
        return@AsyncFunction
      }
      try {
        val output = current.outputStream
        // Each Int keeps only its low 8 bits: 27 becomes 0x1B, 255 becomes 0xFF and 256 becomes
        // 0x00.
        output.write(data.map { it.toByte() }.toByteArray())
        output.flush()
        promise.resolve(true)
      } catch (e: IOException) {
        // A failed write closes and clears the socket, so isConnected then reports false and the
        // next print needs a new connect.
        dropSocket()
        promise.reject("PRINT_FAILED", "Printing failed. Reconnect the printer and try again.", e)
      }
    }
  }
}
