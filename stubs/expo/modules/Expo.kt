// Stand-in for Expo's runtime glue (expo.modules, the expo package), which is served only as Gradle
// sources with JNI. ExpoModulesPackage creates the host, AppContext, when React starts.
package expo.modules

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import expo.modules.kotlin.AppContext

/** Passes the application's lifecycle on; the app has no listeners, so it keeps what it was told. */
object ApplicationLifecycleDispatcher {
  var createdApplication: Application? = null
    private set
  var configuration: Configuration? = null
    private set

  fun onApplicationCreate(application: Application) {
    createdApplication = application
  }

  fun onConfigurationChanged(application: Application, newConfig: Configuration) {
    configuration = newConfig
  }
}

object ExpoReactHostFactory {
  fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>) = ReactHost(context, packageList)
}

class ReactActivityDelegateWrapper(
  activity: ReactActivity,
  isNewArchitectureEnabled: Boolean,
  val delegate: ReactActivityDelegate,
) : ReactActivityDelegate(activity, delegate.mainComponentName) {
  override fun onCreate() = delegate.onCreate()

  override fun onDestroy() = delegate.onDestroy()
}

class ExpoModulesPackage : ReactPackage {
  var appContext: AppContext? = null
    private set

  override fun onHostStart(activity: Activity) {
    appContext = AppContext(activity, ExpoModulesPackageList.getModulesList())
  }

  override fun onHostDestroy() {
    appContext?.destroy()
    appContext = null
  }
}
