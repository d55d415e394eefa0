// Stand-in for Expo's module API (expo-modules-core): a module's definition (Name, Function,
// AsyncFunction, OnDestroy, View with Prop, Events and OnViewDestroys), which the host runs.
// Arguments reach the functions as the caller gives them.
package expo.modules.kotlin.modules

import android.view.View
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import kotlin.reflect.KClass

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData
}

fun ModuleDefinition(body: ModuleDefinitionData.() -> Unit) = ModuleDefinitionData().apply(body)

@Suppress("FunctionName", "UNCHECKED_CAST")
class ModuleDefinitionData {
  var name = ""
    private set
  var onDestroy = {}
    private set
  var view: ViewDefinition? = null
    private set
  val functions = HashMap<String, (List<Any?>, Promise) -> Unit>()

  fun Name(name: String) {
    this.name = name
  }

  fun OnDestroy(body: () -> Unit) {
    onDestroy = body
  }

  fun Function(name: String, body: () -> Any?) {
    // The result resolves a promise here, while Expo's Function returns it to JavaScript
    // synchronously.
    functions[name] = { _, promise -> promise.resolve(body()) }
  }

  fun AsyncFunction(name: String, body: (Promise) -> Unit) {
    functions[name] = { _, promise -> body(promise) }
  }

  fun <A> AsyncFunction(name: String, body: (A, Promise) -> Unit) {
    // The first argument is cast unchecked and unconverted, so a missing one throws here, while
    // Expo converts arguments and rejects a wrong count.
    functions[name] = { args, promise -> body(args[0] as A, promise) }
  }

  fun View(type: KClass<out View>, body: ViewDefinition.() -> Unit) {
    view = ViewDefinition(type).apply(body)
  }
}

@Suppress("FunctionName", "UNCHECKED_CAST")
class ViewDefinition(val type: KClass<out View>) {
  val props = HashMap<String, (View, Any?) -> Unit>()
  var events = emptyList<String>()
    private set
  var onViewDestroys: (View) -> Unit = {}
    private set

  fun Events(vararg names: String) {
    events = names.toList()
  }

  fun <V : View, T> Prop(name: String, body: (V, T) -> Unit) {
    props[name] = { view, value -> body(view as V, value as T) }
  }

  fun <V : View> OnViewDestroys(body: (V) -> Unit) {
    onViewDestroys = { body(it as V) }
  }
}
