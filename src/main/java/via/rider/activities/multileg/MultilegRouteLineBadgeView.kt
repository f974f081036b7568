package via.rider.activities.multileg

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.ColorUtils

/** The badge of a transit line: its name on a rounded label in the line's color. */
class MultilegRouteLineBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private val badge = GradientDrawable().apply { cornerRadius = 4 * resources.displayMetrics.density }

    init {
        gravity = Gravity.CENTER
        maxLines = 1
        val padding = (4 * resources.displayMetrics.density).toInt()
        setPadding(padding * 2, padding / 2, padding * 2, padding / 2)
        background = badge
    }

    /** Colors the label and picks black or white text, whichever reads better on it. */
    fun setBackgroundTint(@ColorInt color: Int) {
        badge.color = ColorStateList.valueOf(color)
        setTextColor(if (ColorUtils.calculateLuminance(color) > 0.5) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
    }
}
