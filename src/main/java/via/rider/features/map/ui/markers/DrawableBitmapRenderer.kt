package via.rider.features.map.ui.markers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** Renders a drawable tinted with [colorInt] at its intrinsic size; [bitmap] is null when the drawable is missing. */
data class DrawableBitmapRenderer(
    val context: Context,
    @DrawableRes val drawableResId: Int,
    @ColorInt val colorInt: Int,
) {
    val bitmap: Bitmap? by lazy {
        val drawable = ContextCompat.getDrawable(context, drawableResId)?.mutate() ?: return@lazy null
        drawable.setTint(colorInt)
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        val height = drawable.intrinsicHeight.coerceAtLeast(1)
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            drawable.setBounds(0, 0, width, height)
            drawable.draw(Canvas(it))
        }
    }
}
