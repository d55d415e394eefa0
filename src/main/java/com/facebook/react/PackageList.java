package com.facebook.react;

import android.app.Application;
import expo.modules.ExpoModulesPackage;
import java.util.ArrayList;

/** Autolinking output: the React packages of this app. */
public class PackageList {
  public PackageList(Application application) {}

  public ArrayList<ReactPackage> getPackages() {
    ArrayList<ReactPackage> packages = new ArrayList<>();
    packages.add(new ExpoModulesPackage());
    return packages;
  }
}
