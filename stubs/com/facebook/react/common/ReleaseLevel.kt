// Stand-in for React Native's ReleaseLevel (react-android): the feature set that React Native loads.
package com.facebook.react.common

enum class ReleaseLevel {
  EXPERIMENTAL,
  CANARY,
  STABLE,
}
