/*
 * Shows the back-camera preview and, on one background thread, analyzes at most one frame per 400
 * ms: each is center-cropped, scaled to 224x224, turned upright and scored for brightness and
 * sharpness, and an ok frame is also run through a MediaPipe image embedder. Results go to JS as
 * onFrame events and failures as onError, both posted to the main thread. capture parks a promise
 * in pending, which the next ok frame resolves with a JPEG thumbnail URI, or which a 5 s timeout,
 * stopCamera or an analysis error rejects. setCameraActive starts and stops the camera; dispose
 * ends it for good.
 */
package expo.modules.productvision

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.SystemClock
import android.widget.LinearLayout
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.imageembedder.ImageEmbedder
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.viewevent.MapEventDispatcher
import expo.modules.kotlin.views.ExpoView
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.min

class ProductCameraView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {
  private val previewView = PreviewView(context)
  /**
   * Frames are analyzed one at a time on this thread, and the embedder is created, used and closed
   * only here.
   */
  private val executor = Executors.newSingleThreadExecutor()
  val onFrame by MapEventDispatcher()
  val onError by MapEventDispatcher()
  @Volatile private var active = false
  @Volatile private var disposed = false
  // Bumped on every activation change so frames from an earlier session are dropped.
  @Volatile private var generation = 0L
  /**
   * Set after the first analysis failure and never cleared, so such failures raise onError at most
   * once.
   */
  private var errorReported = false
  private var provider: ProcessCameraProvider? = null
  private var preview: Preview? = null
  private var analysis: ImageAnalysis? = null
  private var embedder: ImageEmbedder? = null
  private var boundCamera: Camera? = null
  private var cameraObserver: Observer<CameraState>? = null
  /**
   * Guarded by synchronized(this) in capture, analyze and stopCamera.
   */
  @Volatile private var pending: Promise? = null
  private var lastFrameAt = 0L

  override val shouldUseAndroidLayout = true

  init {
    previewView.scaleType = PreviewView.ScaleType.FILL_CENTER
    previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
    addView(previewView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
    ProductVisionModule.currentView = WeakReference(this)
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    previewView.layout(0, 0, right - left, bottom - top)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (active) startCamera()
  }

  fun setCameraActive(value: Boolean) {
    // Changes only when the flag actually flips, so a repeated true keeps in-flight frames valid.
    if (active != value) generation += 1
    active = value
    keepScreenOn = value
    if (!value) stopCamera()
    else if (isAttachedToWindow) startCamera()
  }

  /**
   * Clearing preview and analysis lets a later startCamera bind again; a waiting capture is
   * rejected with CANCELLED.
   */
  private fun stopCamera() {
    cameraObserver?.let { observer ->
      boundCamera?.cameraInfo?.cameraState?.removeObserver(observer)
    }
    cameraObserver = null
    boundCamera = null
    preview?.let { provider?.unbind(it) }
    analysis?.let { provider?.unbind(it) }
    preview = null
    analysis = null
    synchronized(this) {
      pending?.reject("CANCELLED", "Camera was closed", null)
      pending = null
    }
  }

  private fun startCamera() {
    if (disposed || preview != null) return
    val future = ProcessCameraProvider.getInstance(context)
    future.addListener({
      // Checked again because the provider future can complete after deactivation, disposal or
      // another bind.
      if (disposed || !active || preview != null) return@addListener
      try {
        val owner = appContext.currentActivity as? LifecycleOwner
          ?: throw IllegalStateException("Activity lifecycle is unavailable")
        provider = future.get()
        preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
        // Keeps only the latest frame, so a slow analyzer skips stale frames instead of queueing
        // them.
        analysis = ImageAnalysis.Builder()
          .setTargetResolution(android.util.Size(480, 360))
          .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
          .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
          .build()
          .also { it.setAnalyzer(executor) { image -> analyze(image) } }
        boundCamera = provider!!.bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
        val observer = Observer<CameraState> { state ->
          state.error?.let { error ->
            report("Camera error ${error.code}: ${error.cause?.message ?: "Close the scanner and retry"}")
          }
        }
        boundCamera!!.cameraInfo.cameraState.observe(owner, observer)
        cameraObserver = observer
        ProductVisionModule.currentView = WeakReference(this)
      } catch (e: Exception) {
        report(e.message ?: "Unable to open camera")
      }
    }, ContextCompat.getMainExecutor(context))
  }

  /**
   * Only one capture may wait at a time.
   */
  fun capture(promise: Promise) {
    synchronized(this) {
      if (!active || disposed) return promise.reject("NO_CAMERA", "Camera is not active", null)
      if (pending != null) return promise.reject("BUSY", "A sample is already being captured", null)
      pending = promise
    }
    // After 5000 ms on the main thread, rejects with QUALITY only if this same promise is still
    // pending, so a later capture is left alone.
    postDelayed({
      synchronized(this) {
        if (pending === promise) {
          pending = null
          promise.reject("QUALITY", "Move into good light and hold the product steady, then retry", null)
        }
      }
    }, 5_000)
  }

  private fun analyze(image: ImageProxy) {
    // Taken before any work so the final post can tell whether activation changed during this
    // frame.
    val generation = this.generation
    val owned = LinkedHashSet<Bitmap>()
    try {
      val now = SystemClock.elapsedRealtime()
      // Skipped frames are still closed in finally.
      if (!active || disposed || now - lastFrameAt < 400) return
      lastFrameAt = now
      val started = SystemClock.elapsedRealtime()
      val source = image.toBitmap().also(owned::add)
      // Center square of 80% of the short side: a 640x480 frame gives size 384 at origin (128,
      // 48).
      val size = (min(source.width, source.height) * 0.8f).toInt()
      val square = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size).also(owned::add)
      val input = Bitmap.createScaledBitmap(square, 224, 224, true).also(owned::add)
      val rotation = Matrix().apply { postRotate(image.imageInfo.rotationDegrees.toFloat()) }
      val oriented224 = Bitmap.createBitmap(input, 0, 0, input.width, input.height, rotation, true).also(owned::add)
      // A transform can return its source bitmap, so the set drops duplicates and the identity
      // check keeps the final bitmap while intermediates are freed early.
      for (bitmap in owned) if (bitmap !== oriented224 && !bitmap.isRecycled) bitmap.recycle()
      val pixels = IntArray(224 * 224)
      oriented224.getPixels(pixels, 0, 224, 0, 0, 224, 224)
      val luma = FloatArray(pixels.size)
      for (index in pixels.indices) {
        val color = pixels[index]
        luma[index] = (Color.red(color) * 0.299f + Color.green(color) * 0.587f + Color.blue(color) * 0.114f) / 255f
      }
      val brightness = luma.average()
      // Mean absolute Laplacian over the interior pixels as a sharpness measure.
      var sharpness = 0.0
      for (y in 1 until 223) for (x in 1 until 223) {
        val index = y * 224 + x
        sharpness += abs(4 * luma[index] - luma[index - 1] - luma[index + 1] - luma[index - 224] - luma[index + 224])
      }
      sharpness /= 222 * 222
      // Checked in order: brightness 0.05 is "dark" whatever the sharpness, and brightness 0.5
      // with sharpness 0.001 is "blur".
      val quality = when {
        brightness < 0.10 -> "dark"
        brightness > 0.96 -> "bright"
        sharpness < 0.0015 -> "blur"
        else -> "ok"
      }
      val vector: List<Float> = if (quality == "ok") {
        // Created on the first ok frame, then reused.
        if (embedder == null) {
          embedder = ImageEmbedder.createFromOptions(
            context,
            ImageEmbedder.ImageEmbedderOptions.builder()
              .setBaseOptions(BaseOptions.builder().setModelAssetPath("mobilenet_v3_small.tflite").build())
              .setRunningMode(RunningMode.IMAGE)
              .setL2Normalize(true)
              .setQuantize(false)
              .build(),
          )
        }
        // use closes the MPImage after the first embedding's floats are copied into a list.
        BitmapImageBuilder(oriented224.copy(Bitmap.Config.ARGB_8888, false)).build().use { mpImage ->
          embedder!!.embed(mpImage).embeddingResult().embeddings().first().floatEmbedding().toList()
        }
      } else emptyList()
      val payload = hashMapOf<String, Any>(
        "embedding" to vector,
        "inferenceMs" to (SystemClock.elapsedRealtime() - started).toDouble(),
        "quality" to quality,
      )
      // The JPEG is written and the promise resolved under the lock, so only one frame settles it.
      if (quality == "ok") {
        synchronized(this) {
          val promise = pending
          if (promise == null) return@synchronized
          val directory = File(context.filesDir, "product-samples").apply { mkdirs() }
          val thumbnail = File(directory, "${java.util.UUID.randomUUID()}.jpg")
          thumbnail.outputStream().use { oriented224.compress(Bitmap.CompressFormat.JPEG, 85, it) }
          promise.resolve(payload + ("thumbnailUri" to Uri.fromFile(thumbnail).toString()))
          pending = null
        }
      }
      // Sent only if the view is still active, not disposed and in the same activation as when the
      // frame started.
      post { if (active && !disposed && this.generation == generation) onFrame(payload) }
    } catch (e: Exception) {
      synchronized(this) { pending?.reject("INFERENCE", e.message, e); pending = null }
      if (!errorReported) {
        errorReported = true
        report(e.message ?: "Local AI failed")
      }
    } finally {
      // Closing the ImageProxy lets CameraX deliver the next frame.
      for (bitmap in owned) if (!bitmap.isRecycled) bitmap.recycle()
      image.close()
    }
  }

  private fun report(message: String) {
    post { if (!disposed) onError(mapOf("message" to message)) }
  }

  fun dispose() {
    if (disposed) return
    disposed = true
    active = false
    stopCamera()
    if (ProductVisionModule.currentView.get() === this) ProductVisionModule.currentView.clear()
    // Queued behind any running analysis that may still use the embedder; shutdown lets this task
    // finish but accepts no new ones.
    executor.execute {
      embedder?.close()
      embedder = null
    }
    executor.shutdown()
  }
}
