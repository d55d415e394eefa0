// Stand-in for CameraX's PreviewView (androidx.camera:camera-view): shows the camera's picture of
// the scene as its background.
package androidx.camera.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import androidx.camera.core.Preview

class PreviewView(context: Context) : View(context) {
  enum class ScaleType { FILL_CENTER }

  enum class ImplementationMode { COMPATIBLE }

  var scaleType = ScaleType.FILL_CENTER
  var implementationMode = ImplementationMode.COMPATIBLE
  val surfaceProvider = Preview.SurfaceProvider { frame -> background = frame?.let { BitmapDrawable(resources, it) } }
}
