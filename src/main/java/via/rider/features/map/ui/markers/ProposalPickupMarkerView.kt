/*
 * Builds the pickup chip as a horizontal row on a rounded background in the theme colour: the
 * proposal icon first, then a column with the address above the time. Every view is created once
 * in init from the constructor values. A text line with no value is hidden with GONE. For an
 * expired proposal, the whole row is faded as the last step.
 */
package via.rider.features.map.ui.markers

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.toArgb
import com.pelvevan.design_system.DesignSystemTheme
import via.rider.features.map.ProposalPickupMarkerModel.PickupTime
import via.rider.features.map.ProposalPickupMarkerModel.ProposalPickupType

/**
 * The pickup chip of a proposal: the proposal's icon in its colour, the pickup address and the
 * pickup time (a live ETA in the positive colour). An expired proposal ([isGone]) is drawn faded.
 */
@SuppressLint("ViewConstructor")
class ProposalPickupMarkerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    val type: ProposalPickupType,
    @DrawableRes val icon: Int,
    @ColorInt val proposalColor: Int?,
    val pickupText: String?,
    val pickupTime: PickupTime?,
    val isGone: Boolean,
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        val colors = DesignSystemTheme.create().colors(context)
        val padding = dp(6f).toInt()
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            // The right padding is double the others (12 dp against 6 dp), which gives the text
            // room before the rounded end.
            setPadding(padding, padding, padding * 2, padding)
            background = GradientDrawable().apply {
                cornerRadius = dp(16f)
                setColor(colors.backgroundPrimary.toArgb())
            }
        }
        // Public transport proposals get a 20 dp icon; every other type gets 16 dp.
        val iconSize = dp(if (type == ProposalPickupType.PT) 20f else 16f).toInt()
        row.addView(ImageView(context).apply {
            setImageResource(icon)
            // Without a proposal colour, the icon keeps its drawable's own colours.
            proposalColor?.let { setColorFilter(it, PorterDuff.Mode.SRC_ATOP) }
        }, LinearLayout.LayoutParams(iconSize, iconSize).apply { marginEnd = padding })
        val texts = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        texts.addView(TextView(context).apply {
            text = pickupText
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(colors.labelPrimary.toArgb())
            maxLines = 1
            // A null or blank address hides the address line, which leaves only the time.
            visibility = if (pickupText.isNullOrBlank()) View.GONE else View.VISIBLE
        })
        texts.addView(TextView(context).apply {
            text = pickupTime?.text
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            // Only a live ETA uses the positive feedback colour; any other time is drawn in dark
            // grey.
            setTextColor(if (pickupTime?.isLiveEta == true) colors.feedbackPositivePrimary.toArgb() else Color.DKGRAY)
            visibility = if (pickupTime == null) View.GONE else View.VISIBLE
        })
        row.addView(texts)
        addView(row, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // The alpha is set on the row, not on this frame, so the background and contents fade
        // together to half opacity.
        if (isGone) row.alpha = GONE_ALPHA
    }

    private fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    private companion object {
        const val GONE_ALPHA = 0.5f
    }
}
