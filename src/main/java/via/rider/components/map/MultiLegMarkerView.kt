package via.rider.components.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import via.rider.features.common.extension.toBitmap

/**
 * The marker of one leg of a multi-leg trip: the leg's icon, with an optional label (such as the
 * line name) beside it, on a white rounded chip.
 */
class MultiLegMarkerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val iconView = ImageView(context)
    private val labelView = TextView(context).apply {
        setTextColor(Color.BLACK)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        visibility = View.GONE
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = dp(4f).toInt()
        setPadding(padding, padding, padding, padding)
        background = GradientDrawable().apply {
            cornerRadius = dp(12f)
            setColor(Color.WHITE)
        }
        val size = dp(20f).toInt()
        addView(iconView, LayoutParams(size, size))
        addView(labelView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = padding })
    }

    /** Shows [iconRes], and [label] beside it when it is not blank. */
    fun setMarker(@DrawableRes iconRes: Int, label: String?) {
        iconView.setImageResource(iconRes)
        labelView.text = label
        labelView.visibility = if (label.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /** The marker as currently set, drawn into a new bitmap. */
    val bitmap: Bitmap
        get() = toBitmap()

    private fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
}
