// Stand-in for MediaPipe Tasks Vision's ImageEmbedder (not served). In place of a model, the
// embedding is a coarse colour layout of the image's own pixels: the mean red, green and blue of each
// cell of a 4x4 grid, L2-normalised when asked. Embeddings are always floats, never quantised.
package com.google.mediapipe.tasks.vision.imageembedder

import android.content.Context
import android.graphics.Color
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode
import java.io.Closeable
import kotlin.math.sqrt

private const val GRID = 4

class ImageEmbedder private constructor(private val l2Normalize: Boolean) : Closeable {
  private var closed = false

  fun embed(image: MPImage): ImageEmbedderResult {
    check(!closed) { "The embedder is closed" }
    val bitmap = image.bitmap
    val (width, height) = bitmap.width to bitmap.height
    val pixels = IntArray(width * height).also { bitmap.getPixels(it, 0, width, 0, 0, width, height) }
    val sums = FloatArray(GRID * GRID * 3)
    val counts = IntArray(GRID * GRID)
    for (y in 0 until height) for (x in 0 until width) {
      val color = pixels[y * width + x]
      val cell = y * GRID / height * GRID + x * GRID / width
      sums[cell * 3] += Color.red(color) / 255f
      sums[cell * 3 + 1] += Color.green(color) / 255f
      sums[cell * 3 + 2] += Color.blue(color) / 255f
      counts[cell]++
    }
    val vector = FloatArray(sums.size) { sums[it] / counts[it / 3] }
    val norm = sqrt(vector.sumOf { it.toDouble() * it }).toFloat()
    if (l2Normalize && norm > 0) for (index in vector.indices) vector[index] /= norm
    return ImageEmbedderResult(EmbeddingResult(listOf(Embedding(vector))))
  }

  /**
   * This stub only marks the embedder closed, whereas MediaPipe's close releases the task's native
   * resources.
   */
  override fun close() {
    closed = true
  }

  class ImageEmbedderOptions private constructor(internal val l2Normalize: Boolean) {
    class Builder {
      private var l2Normalize = false

      fun setBaseOptions(options: BaseOptions) = this

      fun setRunningMode(mode: RunningMode) = this

      fun setL2Normalize(l2Normalize: Boolean) = apply { this.l2Normalize = l2Normalize }

      fun setQuantize(quantize: Boolean) = this

      fun build() = ImageEmbedderOptions(l2Normalize)
    }

    companion object {
      fun builder() = Builder()
    }
  }

  companion object {
    /**
     * This stub loads no model, whereas MediaPipe's createFromOptions loads the model named in the
     * base options and throws when it cannot.
     */
    fun createFromOptions(context: Context, options: ImageEmbedderOptions) = ImageEmbedder(options.l2Normalize)
  }
}

class ImageEmbedderResult(private val result: EmbeddingResult) {
  fun embeddingResult() = result
}

class EmbeddingResult(private val embeddings: List<Embedding>) {
  fun embeddings() = embeddings
}

class Embedding(private val vector: FloatArray) {
  fun floatEmbedding() = vector
}
