/*
 * Builds a ZoomButtonView and gives it its resource id and layout parameters for a FrameLayout
 * parent.
 */
package via.rider.features.zoom_button.ui

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout
import hinwech.neumunster.R

object ZoomButtonFactory {

    @JvmStatic
    fun createZoomButton(context: Context): ZoomButtonView {
        val zoomButton = ZoomButtonView(context)
        zoomButton.id = R.id.zoomButton
        // The gravity pins the wrap-content button to the bottom end corner, but only when the
        // parent is a FrameLayout.
        zoomButton.layoutParams = FrameLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.END
        )
        return zoomButton
    }}
