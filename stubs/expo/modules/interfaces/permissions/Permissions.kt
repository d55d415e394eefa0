// Stand-in for Expo's permissions interface (expo-modules-core): the manager that asks the user, and
// the helper that answers a promise with the outcome.
package expo.modules.interfaces.permissions

import expo.modules.kotlin.Promise

interface Permissions {
  /** Asks for [permissions]; [listener] gets whether all are granted and whether they can be asked again. */
  fun askForPermissions(listener: (granted: Boolean, canAskAgain: Boolean) -> Unit, vararg permissions: String)

  companion object {
    fun askForPermissionsWithPermissionsManager(manager: Permissions?, promise: Promise, vararg permissions: String) {
      if (manager == null) return promise.reject("E_NO_PERMISSIONS", "Permissions module is null", null)
      manager.askForPermissions({ granted, canAskAgain ->
        val status = if (granted) "granted" else "denied"
        promise.resolve(mapOf("granted" to granted, "status" to status, "expires" to "never", "canAskAgain" to canAskAgain))
      }, *permissions)
    }
  }
}
