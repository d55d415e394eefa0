// Stand-in for React Native's host (com.facebook.react, react-android), whose native code does not
// load on the JVM. It keeps the app's packages, starts them with the main activity and destroys them
// with it, as the JavaScript runtime would, and gives the activity its React root view.
package com.facebook.react

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

interface ReactApplication {
  val reactHost: ReactHost
}

/** A package of native modules, started with the activity that hosts React and destroyed with it. */
interface ReactPackage {
  fun onHostStart(activity: Activity)

  fun onHostDestroy()
}

class ReactHost(val context: Context, val packages: List<ReactPackage>) {
  fun start(activity: Activity) = packages.forEach { it.onHostStart(activity) }

  fun destroy() = packages.forEach { it.onHostDestroy() }
}

object ReactNativeApplicationEntryPoint {
  fun loadReactNative(context: Context) = DefaultNewArchitectureEntryPoint.load()
}

open class ReactActivityDelegate(protected val activity: ReactActivity, val mainComponentName: String?) {
  private val reactHost
    get() = (activity.application as ReactApplication).reactHost

  /** Shows the React root, tagged with the component's name, and starts the host. */
  open fun onCreate() {
    activity.setContentView(FrameLayout(activity).apply { tag = mainComponentName })
    reactHost.start(activity)
  }

  open fun onDestroy() = reactHost.destroy()
}
