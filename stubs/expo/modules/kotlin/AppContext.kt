// Stand-in for Expo's AppContext (expo-modules-core), which is served only as Gradle sources with JNI.
// It is the host that the JavaScript half talks to: it creates the app's modules, runs their
// definitions, calls their functions by name, mounts their views in the activity's React root, sets
// view props, delivers view events to a listener, and tears modules down.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import expo.modules.interfaces.permissions.Permissions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ViewDefinition

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?, cause: Throwable?)
}

/** The promise that the JavaScript side would hold: [value] is what it resolved with, or the rejection's message. */
class PromiseResult : Promise {
  @Volatile var settled = false
  var value: Any? = null
  var code: String? = null

  override fun resolve(value: Any?) {
    this.value = value
    settled = true
  }

  override fun reject(code: String, message: String?, cause: Throwable?) {
    this.code = code
    value = message
    settled = true
  }
}

class AppContext(activity: Activity, modules: List<Class<out Module>>) {
  val currentActivity: Activity? = activity
  val reactContext: Context? = activity.applicationContext

  /** The system's dialog is the device's part: its answer is the grant state that Android reports. */
  val permissions: Permissions? = object : Permissions {
    override fun askForPermissions(listener: (Boolean, Boolean) -> Unit, vararg permissions: String) {
      val granted = permissions.filter { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }
      listener(granted.size == permissions.size, permissions.all { it in granted || activity.shouldShowRequestPermissionRationale(it) })
    }
  }

  /** Gets each event that a mounted view sends: the view, the event's name and its payload. */
  var onViewEvent: (View, String, Map<String, Any?>) -> Unit = { _, _, _ -> }

  private val definitions = modules.map { type ->
    type.getDeclaredConstructor().newInstance().also { it.appContext = this }.definition()
  }.associateBy { it.name }
  private val views = HashMap<View, ViewDefinition>()

  fun call(module: String, function: String, vararg args: Any?) =
    PromiseResult().also { definitions.getValue(module).functions.getValue(function)(args.toList(), it) }

  fun mountView(module: String): View {
    val definition = definitions.getValue(module).view!!
    val view = definition.type.java.getConstructor(Context::class.java, AppContext::class.java).newInstance(currentActivity, this)
    views[view] = definition
    val root = currentActivity!!.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
    root.addView(view)
    return view
  }

  fun setProp(view: View, name: String, value: Any?) = views.getValue(view).props.getValue(name)(view, value)

  fun unmountView(view: View) {
    (view.parent as ViewGroup).removeView(view)
    views.remove(view)!!.onViewDestroys(view)
  }

  fun dispatchEvent(view: View, name: String, payload: Map<String, Any?>) {
    if (views[view]?.events.orEmpty().contains(name)) onViewEvent(view, name, payload)
  }

  fun destroy() {
    views.keys.toList().forEach(::unmountView)
    definitions.values.forEach { it.onDestroy() }
  }
}
