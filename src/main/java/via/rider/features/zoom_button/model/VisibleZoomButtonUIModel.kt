package via.rider.features.zoom_button.model

import android.content.Context
import androidx.annotation.DrawableRes

/** A shown zoom button: what a click zooms on, its icon and what talkback reads for it. */
abstract class VisibleZoomButtonUIModel<T> : ZoomButtonModel() {
    abstract val zoomType: T

    val currentZoomType: T get() = zoomType

    @DrawableRes
    abstract fun getIconResId(): Int

    abstract fun getContentDescription(context: Context): String
}
