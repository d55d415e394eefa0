// Stand-in for expo-splash-screen's SplashScreenManager: the splash stays up until the JavaScript
// half hides it, and that half is not here, so it only keeps the activity it was registered on.
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
  var registeredActivity: Activity? = null
    private set

  fun registerOnActivity(activity: Activity) {
    registeredActivity = activity
  }
}
