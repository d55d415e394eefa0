// Stand-in for React Native's defaults (react-android): the new architecture's entry point, which
// loads with the release level chosen before it, and the default activity delegate.
package com.facebook.react.defaults

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.common.ReleaseLevel

object DefaultNewArchitectureEntryPoint {
  lateinit var releaseLevel: ReleaseLevel

  /** The release level that React Native was loaded with; null until it is loaded. */
  var loadedReleaseLevel: ReleaseLevel? = null
    private set

  val fabricEnabled
    get() = loadedReleaseLevel != null

  fun load() {
    loadedReleaseLevel = releaseLevel
  }
}

open class DefaultReactActivityDelegate(
  activity: ReactActivity,
  mainComponentName: String,
  val fabricEnabled: Boolean,
) : ReactActivityDelegate(activity, mainComponentName)
