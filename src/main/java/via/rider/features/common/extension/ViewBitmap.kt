package via.rider.features.common.extension

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/** Lays the view out at its wrapped size and draws it into a new bitmap (for map marker icons). */
fun composeBitmap(view: View): Bitmap {
    val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    view.measure(spec, spec)
    val width = view.measuredWidth.coerceAtLeast(1)
    val height = view.measuredHeight.coerceAtLeast(1)
    view.layout(0, 0, width, height)
    return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}

fun View.toBitmap(): Bitmap = composeBitmap(this)
