/*
 * Builds a small POI badge as a view: a padded frame with a rounded, outlined background, holding
 * a 16 dp icon that is centred and tinted with the theme's label colour.
 */
package via.rider.features.map.ui.markers

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.pelvevan.design_system.DesignSystemTheme
import via.rider.features.poi.entity.ViewType

/** A POI shown as its icon, in the label colour, on a small rounded rectangle of the theme's background. */
@SuppressLint("ViewConstructor")
class PoiSmallRectangleMarkerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    var viewType: ViewType,
    @DrawableRes val poiIconRes: Int,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Colours are read from the design-system theme once, at construction, so a theme change shows
     * only in views built afterwards.
     */
    init {
        val colors = DesignSystemTheme.create().colors(context)
        val padding = dp(4f).toInt()
        setPadding(padding, padding, padding, padding)
        background = GradientDrawable().apply {
            cornerRadius = dp(4f)
            setColor(Color(colors.getBackgroundPrimary()).toArgb())
            // The 1 dp outline uses the separator colour. The dp values are truncated to whole
            // pixels by toInt.
            setStroke(dp(1f).toInt(), Color(colors.getSeparatorPrimary()).toArgb())
        }
        val size = dp(16f).toInt()
        addView(ImageView(context).apply {
            setImageResource(poiIconRes)
            // SRC_ATOP replaces the icon's colours with the label colour but keeps its
            // transparency, so any icon resource ends up in one colour.
            setColorFilter(Color(colors.getLabelPrimary()).toArgb(), PorterDuff.Mode.SRC_ATOP)
        }, LayoutParams(size, size, Gravity.CENTER))
    }

    private fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
}
