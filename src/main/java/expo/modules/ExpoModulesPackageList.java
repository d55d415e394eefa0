/*
 * Names the module classes, BluetoothPrinterModule and ProductVisionModule, that
 * ExpoModulesPackage passes to each AppContext it creates when React starts.
 */
package expo.modules;

import expo.modules.bluetoothprinter.BluetoothPrinterModule;
import expo.modules.kotlin.modules.Module;
import expo.modules.productvision.ProductVisionModule;
import java.util.Arrays;
import java.util.List;

/** Autolinking output: the Expo modules of this app. */
public class ExpoModulesPackageList {
  public static List<Class<? extends Module>> getModulesList() {
    return Arrays.asList(BluetoothPrinterModule.class, ProductVisionModule.class);
  }
}
