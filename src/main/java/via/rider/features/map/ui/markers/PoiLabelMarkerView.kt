package via.rider.features.map.ui.markers

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.pelvevan.design_system.DesignSystemTheme
import via.rider.frontend.entity.pois.PoiColorData

/**
 * A text POI: its name on a rounded label, written in the POI's primary colour on its secondary
 * colour; a missing or unreadable colour falls back to the theme's label and background colours.
 */
@SuppressLint("ViewConstructor")
class PoiLabelMarkerView(
    context: Context,
    name: String?,
    colorData: PoiColorData?,
) : FrameLayout(context) {

    init {
        val colors = DesignSystemTheme.create().colors(context)
        val textColor = parse(colorData?.primaryColor) ?: Color(colors.getLabelPrimary()).toArgb()
        val backgroundColor = parse(colorData?.secondaryColor) ?: Color(colors.getBackgroundPrimary()).toArgb()
        val horizontal = dp(6f).toInt()
        val vertical = dp(2f).toInt()
        addView(TextView(context).apply {
            text = name.orEmpty()
            setTextColor(textColor)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setPadding(horizontal, vertical, horizontal, vertical)
            background = GradientDrawable().apply {
                cornerRadius = dp(4f)
                setColor(backgroundColor)
            }
        })
    }

    private fun parse(color: String?): Int? = color?.let { runCatching { android.graphics.Color.parseColor(it) }.getOrNull() }

    private fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
}
