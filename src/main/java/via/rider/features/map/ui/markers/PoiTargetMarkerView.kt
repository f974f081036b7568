/*
 * Stacks a rounded chip holding the tinted POI icon above the origin or destination pin, which is
 * chosen by type. The two sit in a vertical column centred horizontally. The whole view is built
 * once in init from the theme's colours.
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
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.toArgb
import com.pelvevan.design_system.DesignSystemTheme
import hinwech.neumunster.R
import via.rider.features.map.models.PoiTargetType
import via.rider.features.poi.entity.ViewType

/**
 * A POI chosen as origin or destination: the POI icon on a rounded chip, above the origin or
 * destination pin whose tip marks the place.
 */
@SuppressLint("ViewConstructor")
class PoiTargetMarkerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    val type: PoiTargetType,
    var viewType: ViewType,
    @DrawableRes val iconRes: Int,
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        val colors = DesignSystemTheme.create().colors(context)
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        val padding = dp(4f).toInt()
        val size = dp(16f).toInt()
        // The chip is 4 dp of padding around a 16 dp icon, so it comes to about 24 dp square.
        val chip = FrameLayout(context).apply {
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                cornerRadius = dp(4f)
                setColor(colors.backgroundPrimary.toArgb())
            }
            addView(ImageView(context).apply {
                setImageResource(iconRes)
                // SRC_ATOP paints the icon in the label colour while keeping its transparent
                // areas.
                setColorFilter(colors.labelPrimary.toArgb(), PorterDuff.Mode.SRC_ATOP)
            }, LayoutParams(size, size, Gravity.CENTER))
        }
        // Half the padding separates the chip from the pin; the integer division runs on whole
        // pixels, so 4 dp gives about 2 dp.
        column.addView(chip, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { bottomMargin = padding / 2 })
        column.addView(ImageView(context).apply {
            // The when has no else branch, so a new PoiTargetType value must be given a pin
            // drawable here before the code compiles.
            setImageResource(
                when (type) {
                    PoiTargetType.ORIGIN -> R.drawable.ic_marker_top_origin
                    PoiTargetType.DESTINATION -> R.drawable.ic_marker_top_destination
                }
            )
        }, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // WRAP_CONTENT on both axes sizes the view to the column, so the pin's bottom is the
        // view's bottom edge.
        addView(column, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    private fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
}
