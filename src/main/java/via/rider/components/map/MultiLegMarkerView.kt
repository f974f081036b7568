package via.rider.components.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * The map marker of a public-transport leg: the leg type's icon drawn into a bitmap, optionally
 * tinted. [setMarker] must run before [bitmap] is read.
 */
class MultiLegMarkerView(private val context: Context) {

    private var markerBitmap: Bitmap? = null

    /** Draws [markerId]; a null [tint] keeps the drawable's own colours. */
    fun setMarker(@DrawableRes markerId: Int, @ColorInt tint: Int?) {
        val drawable = ContextCompat.getDrawable(context, markerId)?.mutate()
            ?: throw IllegalArgumentException("No drawable for marker $markerId")
        if (tint != null) {
            DrawableCompat.setTint(drawable, tint)
        }
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        val height = drawable.intrinsicHeight.coerceAtLeast(1)
        markerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            drawable.setBounds(0, 0, width, height)
            drawable.draw(Canvas(it))
        }
    }

    val bitmap: Bitmap
        get() = checkNotNull(markerBitmap) { "setMarker must be called before the bitmap is read" }
}
