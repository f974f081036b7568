package com.pelvevan.design_system.helpers

import android.content.Context
import android.util.TypedValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

/** Pixel/dp conversions for code outside a Compose density scope. */
object DimensionHelper {
    fun pxToDp(context: Context, px: Float): Float = px / context.resources.displayMetrics.density

    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    fun toPixels(context: Context, dp: Float) = dpToPx(context, dp)

    fun toPx(context: Context, dp: Float) = dpToPx(context, dp)

    /** Height of the status bar in pixels, 0 when the platform does not define one. */
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}

object DimensionHelper2 {
    @Composable
    fun toDp(px: Int): Dp = with(LocalDensity.current) { px.toDp() }
}

fun pxToDp(context: Context, px: Float): Float = DimensionHelper.pxToDp(context, px)

@Composable
fun pxToDp(px: Int): Dp = DimensionHelper2.toDp(px)

fun dpToPx(context: Context, dp: Float): Float = DimensionHelper.dpToPx(context, dp)

/** A pixel count (e.g. a measured height) as dp in the current density. */
val Int.DpValue: Dp
    @Composable get() = DimensionHelper2.toDp(this)
