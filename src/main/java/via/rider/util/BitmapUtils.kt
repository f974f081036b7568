package via.rider.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

object BitmapUtils {
    /** The drawable drawn into a bitmap, tinted with [color] (e.g. "#FF0000"); untinted when the color can't be parsed. */
    @JvmStatic
    fun createTintedBitmap(@DrawableRes drawableRes: Int, color: String?, context: Context): Bitmap {
        val drawable = ContextCompat.getDrawable(context, drawableRes)!!.mutate()
        runCatching { Color.parseColor(color) }.getOrNull()?.let {
            drawable.colorFilter = PorterDuffColorFilter(it, PorterDuff.Mode.SRC_IN)
        }
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
