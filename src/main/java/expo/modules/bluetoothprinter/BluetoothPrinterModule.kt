package expo.modules.bluetoothprinter

/**
 * Standard Bluetooth Serial Port Profile service class UUID.
 */
private const val SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB"
