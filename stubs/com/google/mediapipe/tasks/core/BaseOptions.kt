// Stand-in for MediaPipe Tasks' BaseOptions (not served). The stand-in embedder reads no model, so
// the model's path is not kept.
package com.google.mediapipe.tasks.core

class BaseOptions private constructor() {
  class Builder {
    fun setModelAssetPath(path: String) = this

    fun build() = BaseOptions()
  }

  companion object {
    fun builder() = Builder()
  }
}
