/*
 * Converts dp to pixels with the context's display density; for example, 10 dp at density 2 gives
 * 20 px.
 */
package via.rider.infra.utils

import android.content.Context
import android.util.TypedValue

object CalculationUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}
