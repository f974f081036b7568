/*
 * Builds one renderer when constructed, with the brand color resolved from the design system for
 * the given context. getBitmap returns that renderer's bitmap, which may be null.
 */
package via.rider.features.map.ui.markers

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.graphics.toArgb
import com.pelvevan.design_system.DesignSystemTheme
import hinwech.neumunster.R

/**
 * Renders [R.drawable.ic_plex_arrow_down_24], tinted with the brand color, into a [Bitmap].
 */
class ArrowBitmapProvider(context: Context) {
    private val arrowIcon = DrawableBitmapRenderer(
        context = context,
        drawableResId = R.drawable.ic_plex_arrow_down_24,
        colorInt = DesignSystemTheme.create().colors(context).viaBrandBase.toArgb()
    )

    fun getBitmap(): Bitmap? = arrowIcon.bitmap
}
