package via.rider.util

import java.text.DecimalFormat

object NumberFormatUtils {
    /** [value] with at most two decimals and no trailing zeros, in the default locale: 2.5 -> "2.5", 3.0 -> "3". */
    @JvmStatic
    fun formatDecimal(value: Float): String = DecimalFormat("0.##").format(value.toDouble())
}
