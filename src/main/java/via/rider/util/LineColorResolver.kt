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
            // An unparseable string gets the palette default too, as null or empty does.
            try {
                Color.parseColor(lineColorHex)
            } catch (e: IllegalArgumentException) {
                DesignSystemTheme.colors.lineColor().toArgb()
            }
        }
    }
}
