package expo.modules.bluetoothprinter;

public final class R {
  private R() {
    // Utility class; not instantiable.
  }
}
