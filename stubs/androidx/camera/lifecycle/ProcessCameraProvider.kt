// Stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle). It is the camera:
// a back camera that sees the scene a caller puts in front of it. With no scene there is no back
// camera; taking the scene away while bound is a camera error.
package androidx.camera.lifecycle

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {
  private val bound = HashSet<UseCase>()
  private val handler = Handler(Looper.getMainLooper())

  fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase?): Camera {
    val picture = scene ?: throw IllegalArgumentException("No available camera can be found")
    val camera = Camera()
    for (useCase in useCases.filterNotNull()) {
      bound += useCase
      if (useCase is Preview) useCase.provider?.show(picture)
      if (useCase is ImageAnalysis) nextFrame(owner, camera, useCase)
    }
    return camera
  }

  fun unbind(vararg useCases: UseCase?) {
    for (useCase in useCases) if (bound.remove(useCase) && useCase is Preview) useCase.provider?.show(null)
  }

  /** Frames are paced on the main looper, so that its clock drives the frame rate. */
  private fun nextFrame(owner: LifecycleOwner, camera: Camera, analysis: ImageAnalysis) {
    handler.postDelayed({
      if (analysis !in bound || owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return@postDelayed
      val picture = scene
      if (picture == null) {
        val error = CameraState.StateError(CameraState.ERROR_CAMERA_FATAL_ERROR, IllegalStateException("The camera was disconnected"))
        camera.cameraInfo.cameraState.value = CameraState(error)
        return@postDelayed
      }
      if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) analysis.deliver(picture)
      nextFrame(owner, camera, analysis)
    }, FRAME_INTERVAL_MS)
  }

  companion object {
    private const val FRAME_INTERVAL_MS = 33L

    /** The picture in front of the back camera; null when the device has no back camera. */
    @Volatile var scene: Bitmap? = null

    fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(ProcessCameraProvider())
  }
}
