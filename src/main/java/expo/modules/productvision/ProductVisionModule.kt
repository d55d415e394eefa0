/*
 * Gives JavaScript a ProductVision module with two parts: a camera view, switched on and off by
 * its active prop, that raises onFrame and onError events; and an async capture that passes its
 * promise to the view held in currentView, which settles it.
 */
package expo.modules.productvision

import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.lang.ref.WeakReference

class ProductVisionModule : Module() {
  companion object {
    /** The camera view that a capture goes to: the last one created or started. */
    var currentView = WeakReference<ProductCameraView>(null)
  }

  override fun definition() = ModuleDefinition {
    Name("ProductVision")

    View(ProductCameraView::class) {
      Events("onFrame", "onError")
      Prop("active") { view: ProductCameraView, active: Boolean -> view.setCameraActive(active) }
      OnViewDestroys { view: ProductCameraView -> view.dispose() }
    }

    // If no view was ever set, or the referenced view has been collected, the call rejects at once
    // with NO_CAMERA.
    AsyncFunction("capture") { promise: Promise ->
      val view = currentView.get() ?: return@AsyncFunction promise.reject("NO_CAMERA", "Camera is not active", null)
      view.capture(promise)
    }
  }
}
