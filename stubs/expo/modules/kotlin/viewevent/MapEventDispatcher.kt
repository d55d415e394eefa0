// Stand-in for Expo's view event dispatcher (expo-modules-core): an event named after its property,
// sent through the view's host.
package expo.modules.kotlin.viewevent

import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KProperty

class MapEventDispatcher {
  operator fun getValue(view: ExpoView, property: KProperty<*>): (Map<String, Any?>) -> Unit =
    { view.appContext.dispatchEvent(view, property.name, it) }
}
