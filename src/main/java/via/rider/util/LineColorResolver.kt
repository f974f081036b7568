package via.rider.util

import android.content.Context
import android.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.pelvevan.design_system.DesignSystemTheme

object LineColorResolver {

    @JvmStatic
    fun parseLineColor(context: Context, lineColorHex: String?): Int {
        return if (lineColorHex.isNullOrEmpty()) {
            DesignSystemTheme.colors.lineColor().toArgb()
        } else {
            // Only null or empty gets the palette default; an unparseable string makes this throw
            // IllegalArgumentException.
            Color.parseColor(lineColorHex)
        }
    }
}
