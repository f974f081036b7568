/*
 * Builds drawing resources: the theme's ripple background id, map marker icons rendered from
 * drawables, and outlined rounded backgrounds sized in density-independent units.
 */
package via.rider.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

object DrawableUtils {
    /** The theme's selectable item background. */
    @JvmStatic
    @DrawableRes
    fun getSelectableBackground(context: Context): Int {
        val value = TypedValue()
        // resolveRefs is true, so resourceId is the final drawable id. It stays 0 when the theme
        // does not define the attribute.
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
        return value.resourceId
    }

    @JvmStatic
    fun toBitmapDescriptor(drawable: Drawable?): BitmapDescriptor? {
        // A null drawable gives a null descriptor rather than an empty marker.
        if (drawable == null) return null
        // Sizes below 1, including the -1 of drawables without an intrinsic size, are clamped to 1
        // pixel.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /** A rounded background outlined with [strokeColor] and filled with [fillColor]. */
    @JvmStatic
    fun createBackground(context: Context, @ColorRes strokeColor: Int, @ColorRes fillColor: Int): Drawable {
        val density = context.resources.displayMetrics.density
        return GradientDrawable().apply {
            // A 4dp corner, e.g. 11 pixels at density 2.75.
            cornerRadius = 4 * density
            setColor(ContextCompat.getColor(context, fillColor))
            // The stroke is 1dp rounded down to whole pixels and never less than one: density 2.75
            // gives 2 pixels, and density 0.75 gives 1.
            setStroke(density.toInt().coerceAtLeast(1), ContextCompat.getColor(context, strokeColor))
        }
    }
}
