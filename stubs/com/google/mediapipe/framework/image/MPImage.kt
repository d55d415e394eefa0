// Stand-in for MediaPipe's image container (com.google.mediapipe:tasks-vision, not served): an image
// that holds a bitmap and frees it when closed.
package com.google.mediapipe.framework.image

import android.graphics.Bitmap
import java.io.Closeable

class MPImage internal constructor(internal val bitmap: Bitmap) : Closeable {
  override fun close() = bitmap.recycle()
}

class BitmapImageBuilder(private val bitmap: Bitmap) {
  fun build() = MPImage(bitmap)
}
