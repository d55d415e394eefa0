/*
 * Robolectric tests of the app's start-up and back handling, with two helpers the other tests
 * share. launchApp brings MainActivity through create, start and resume and takes the Expo
 * AppContext from the application's React host, so modules can be called as JavaScript would. idle
 * advances the paused main looper's clock, and restoreSdk puts back any SDK level a test forces.
 */
package com.lorlarex.app

import android.content.res.Configuration
import android.os.Build
import android.os.Looper
import android.view.ViewGroup
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoModulesPackage
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.kotlin.AppContext
import expo.modules.splashscreen.SplashScreenManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** Launches MainActivity as Android does; returns its controller and the Expo host that its start made. */
fun launchApp(): Pair<ActivityController<MainActivity>, AppContext> {
  val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
  val reactHost = (controller.get().application as MainApplication).reactHost
  // single() fails unless the host holds exactly one Expo package, and !! fails if starting the
  // host left its context unset.
  return controller to reactHost.packages.filterIsInstance<ExpoModulesPackage>().single().appContext!!
}

/** Lets [millis] pass on the main looper's clock, running what falls due. */
fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

@RunWith(RobolectricTestRunner::class)
class AppTest {
  // Read when JUnit builds the instance for a test, before that test can force SDK_INT.
  private val sdk = Build.VERSION.SDK_INT

  @After
  fun restoreSdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

  @Test
  fun startLoadsReactNativeAndHostsMainWithBothModules() {
    val (controller, expo) = launchApp()
    val activity = controller.get()
    // Start-up must load React Native as STABLE, hand the application to the Expo dispatcher and
    // register this activity with the splash screen.
    assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.loadedReleaseLevel)
    assertSame(activity.application, ApplicationLifecycleDispatcher.createdApplication)
    assertSame(activity, SplashScreenManager.registeredActivity)
    val delegate = activity.reactActivityDelegate as ReactActivityDelegateWrapper
    assertTrue(delegate.delegate is DefaultReactActivityDelegate)
    assertEquals("main", activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).tag)
    // Both modules answer through the host: no printer is connected yet, and capture rejects
    // because no camera view is mounted.
    assertEquals(false, expo.call("BluetoothPrinter", "isConnected").value)
    assertEquals("NO_CAMERA", expo.call("ProductVision", "capture").code)

    // A copy, so assertSame proves the application passes on this very object.
    val changed = Configuration(activity.resources.configuration)
    activity.application.onConfigurationChanged(changed)
    assertSame(changed, ApplicationLifecycleDispatcher.configuration)
  }

  @Test
  fun backAtTheRootFinishesFromApi31AndMovesTheTaskBackBefore() {
    val newer = launchApp().first.get()
    newer.onBackPressed()
    assertTrue(newer.isFinishing)

    // With SDK_INT forced to R (API 30) before launch, the same back press must leave the activity
    // unfinished.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    val older = launchApp().first.get()
    older.onBackPressed()
    assertFalse(older.isFinishing)
  }
}
