/*
 * Renders a drawable resource into a new ARGB_8888 bitmap, optionally recoloured, for places that
 * need a Bitmap rather than a Drawable.
 */
package via.rider.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

object BitmapUtils {
    /** The drawable drawn into a bitmap, tinted with the ARGB [color]; untinted when the color is null. */
    @JvmStatic
    fun createTintedBitmap(@DrawableRes drawableRes: Int, @ColorInt color: Int?, context: Context): Bitmap {
        // The drawable is mutated so the colour filter does not change other users of the same
        // drawable resource. The `!!` throws when the resource cannot be loaded.
        val drawable = ContextCompat.getDrawable(context, drawableRes)!!.mutate()
        color?.let {
            // SRC_IN keeps the drawable's alpha shape and paints it entirely in the given colour.
            drawable.colorFilter = PorterDuffColorFilter(it, PorterDuff.Mode.SRC_IN)
        }
        // Drawables without an intrinsic size report -1, and a zero or negative size is clamped to
        // 1 pixel so createBitmap gets a valid size.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
