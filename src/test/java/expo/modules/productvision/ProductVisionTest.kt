/*
 * Tests the ProductVision view and capture through the Expo host, with the stubbed camera showing
 * ProcessCameraProvider.scene. Each test mounts a view and records onFrame payloads, stamped with
 * the main looper's uptime, and onError messages. It then sets a scene, activates the view and
 * idles the clock so frames arrive.
 */
package expo.modules.productvision

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.view.View
import androidx.camera.lifecycle.ProcessCameraProvider
import com.lorlarex.app.idle
import com.lorlarex.app.launchApp
import expo.modules.kotlin.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** A 64x48 picture in squares of 8 pixels, taking [colors] in turn; one colour makes it flat. */
fun scene(vararg colors: Int): Bitmap =
  Bitmap.createBitmap(IntArray(64 * 48) { colors[(it % 64 / 8 + it / 64 / 8) % colors.size] }, 64, 48, Bitmap.Config.ARGB_8888)

@RunWith(RobolectricTestRunner::class)
class ProductVisionTest {
  private val textured = scene(Color.rgb(200, 60, 40), Color.rgb(245, 230, 200))
  private val events = mutableListOf<Pair<Long, Map<String, Any?>>>()
  private val errors = mutableListOf<Any?>()
  private lateinit var expo: AppContext
  private lateinit var view: View

  @Before
  fun mountCamera() {
    expo = launchApp().second
    expo.onViewEvent = { _, name, payload ->
      if (name == "onFrame") events += SystemClock.uptimeMillis() to payload else errors += payload["message"]
    }
    view = expo.mountView("ProductVision")
  }

  private fun start(picture: Bitmap?) {
    // Set before activation because binding fails when there is no scene.
    ProcessCameraProvider.scene = picture
    expo.setProp(view, "active", true)
  }

  private fun capture() = expo.call("ProductVision", "capture")

  @Test
  fun scoresAtMostOneFramePer400msAndCapturesAGoodOne() {
    start(textured)
    idle(2000)
    assertTrue(events.size >= 3)
    // Frames arrive every 33 ms, yet scored ones must be at least 400 ms apart.
    assertTrue(events.zipWithNext().all { (a, b) -> b.first - a.first >= 400 })
    assertEquals("ok", events.last().second["quality"])

    val sample = capture()
    idle(500)
    val result = sample.value as Map<*, *>
    val embedding = result["embedding"] as List<*>
    // A sum of squares of 1 shows the embedding is L2-normalised.
    assertEquals(1.0, embedding.sumOf { (it as Float).toDouble() * it }, 1e-4)
    assertEquals("ok", result["quality"])
    val file = File(Uri.parse(result["thumbnailUri"] as String).path!!)
    assertEquals(File(view.context.filesDir, "product-samples"), file.parentFile)
    val thumbnail = BitmapFactory.decodeFile(file.path)
    assertEquals(224 to 224, thumbnail.width to thumbnail.height)
  }

  @Test
  fun judgesLightBeforeSharpnessAndEmbedsOnlyGoodFrames() {
    // White is as flat as gray yet must read bright, so light is judged before sharpness.
    for ((picture, quality) in listOf(scene(Color.rgb(10, 10, 10)) to "dark", scene(Color.WHITE) to "bright", scene(Color.GRAY) to "blur", textured to "ok")) {
      expo.setProp(view, "active", false)
      start(picture)
      idle(600)
      assertEquals(quality, events.last().second["quality"])
      assertEquals(quality == "ok", (events.last().second["embedding"] as List<*>).isNotEmpty())
    }
  }

  @Test
  fun captureRejectsWhenInactiveBusyTimedOutOrCancelled() {
    assertEquals("NO_CAMERA", capture().code)
    start(scene(Color.GRAY))
    idle(100)
    val first = capture()
    // A flat gray scene never scores ok, so the first capture stays pending and a second is
    // refused.
    assertEquals("BUSY", capture().code)
    idle(5000)
    assertEquals("QUALITY", first.code)
    val cancelled = capture()
    expo.setProp(view, "active", false)
    assertEquals("CANCELLED", cancelled.code)
  }

  @Test
  fun reportsAMissingOrLostCamera() {
    start(null)
    idle(100)
    assertEquals(listOf<Any?>("No available camera can be found"), errors)
    expo.setProp(view, "active", false)
    start(textured)
    idle(100)
    ProcessCameraProvider.scene = null
    idle(100)
    // The message joins the camera error's code with its cause's message.
    assertEquals("Camera error 6: The camera was disconnected", errors.last())
  }

  @Test
  fun destroyingTheViewDisposesIt() {
    start(textured)
    idle(500)
    expo.unmountView(view)
    val seen = events.size
    idle(1000)
    assertEquals(seen, events.size)
    // Disposal must also stop the view being the capture target.
    assertEquals("NO_CAMERA", capture().code)
  }
}
