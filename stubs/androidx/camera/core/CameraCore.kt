// Stand-in for CameraX's core (androidx.camera:camera-core), which needs a camera device: the use
// cases and the camera that ProcessCameraProvider binds. Frames are the scene in front of the camera.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.Size
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

open class UseCase

class CameraSelector private constructor() {
  companion object {
    val DEFAULT_BACK_CAMERA = CameraSelector()
  }
}

class CameraState(val error: StateError? = null) {
  class StateError(val code: Int, val cause: Throwable?)

  companion object {
    const val ERROR_CAMERA_FATAL_ERROR = 6
  }
}

class CameraInfo {
  val cameraState = MutableLiveData(CameraState())
}

class Camera {
  val cameraInfo = CameraInfo()
}

class ImageInfo(val rotationDegrees: Int)

/** One frame: the scene scaled to the analysis' resolution. */
class ImageProxy(private val scene: Bitmap, private val size: Size, private val onClose: () -> Unit) {
  val imageInfo = ImageInfo(0)

  fun toBitmap(): Bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888).also {
    Canvas(it).drawBitmap(scene, null, Rect(0, 0, size.width, size.height), Paint(Paint.FILTER_BITMAP_FLAG))
  }

  fun close() = onClose()
}

class Preview private constructor() : UseCase() {
  fun interface SurfaceProvider {
    /** Shows [frame], or nothing when it is null. */
    fun show(frame: Bitmap?)
  }

  internal var provider: SurfaceProvider? = null

  fun setSurfaceProvider(provider: SurfaceProvider?) {
    this.provider = provider
  }

  class Builder {
    fun build() = Preview()
  }
}

/** Frames are always RGBA and handed on one at a time, as with STRATEGY_KEEP_ONLY_LATEST. */
class ImageAnalysis private constructor(private val resolution: Size) : UseCase() {
  fun interface Analyzer {
    fun analyze(image: ImageProxy)
  }

  private var executor: Executor? = null
  private var analyzer: Analyzer? = null

  fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
    this.executor = executor
    this.analyzer = analyzer
  }

  /** Hands a frame of [scene] to the analyzer and waits until it is closed, so none queue up. */
  internal fun deliver(scene: Bitmap) {
    val analyzer = analyzer ?: return
    val closed = CountDownLatch(1)
    executor!!.execute { analyzer.analyze(ImageProxy(scene, resolution, closed::countDown)) }
    closed.await(10, TimeUnit.SECONDS)
  }

  class Builder {
    private var resolution = Size(640, 480)

    fun setTargetResolution(resolution: Size) = apply { this.resolution = resolution }

    fun setBackpressureStrategy(strategy: Int) = this

    fun setOutputImageFormat(format: Int) = this

    fun build() = ImageAnalysis(resolution)
  }

  companion object {
    const val STRATEGY_KEEP_ONLY_LATEST = 0
    const val OUTPUT_IMAGE_FORMAT_RGBA_8888 = 2
  }
}
