/*
 * Caches the views of one multi-leg route list item and fills them from leg data. Callers set most
 * views through the public fields, while the price, line badge, indicator arrow and bottom
 * container are private and reached only through the bind and margin methods. The pickup and
 * dropoff binders hide their time view when no timestamp is given, and the pickup binder picks
 * absolute or relative text from the display type.
 */
package via.rider.activities.multileg

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import hinwech.neumunster.R
import via.rider.components.CustomTextView
import via.rider.databinding.MultilegItemBinding
import via.rider.frontend.entity.directions.TimeAndZone
import via.rider.frontend.entity.ride.TimeDisplayType
import via.rider.util.DateUtil
import via.rider.util.TextFormatUtils

class MultilegRouteViewHolder(binding: MultilegItemBinding) :
    RecyclerView.ViewHolder(binding.root) {

    private val routeLegIndicatorArrow: ImageView = binding.ivRouteLegIndicatorArrow
    val routeLegIcon: ImageView = binding.ivRouteLegIcon
    val instructions: CustomTextView = binding.tvInstructions
    val routeLegTitle: CustomTextView = binding.tvRouteLegTitle
    val secondaryInstructions: CustomTextView = binding.tvLegSecInstructions
    val routeLegId: CustomTextView = binding.tvRouteLegId
    val lineBoundDestination: CustomTextView = binding.tvRouteLegLineBoundDestination
    private val price: CustomTextView = binding.tvRouteLegPrice
    val pickupTimeTitle: CustomTextView = binding.tvRouteLegPickupTimeTitle
    val pickupTime: CustomTextView = binding.tvRouteLegPickupTime
    val dropoffTimeTitle: CustomTextView = binding.tvRouteLegDropoffTimeTitle
    val dropoffTime: CustomTextView = binding.tvRouteLegDropoffTime
    val verticalLineView: MultilegVerticalLineView = binding.multilegVerticalLineView
    val verticalLineIcon: ImageView = binding.multilegVerticalLineIcon
    val lineAndDestination: View = binding.llLineAndDestination
    private val lineTitle: MultilegRouteLineBadgeView = binding.tvRouteLegLineTitle
    private val lineImage: ImageView = binding.tvRouteLegLineImage
    val bottomDivider: ViewGroup = binding.llBottomDivider
    val gapView: View = binding.gapView
    private val bottomContainer: View = binding.llBottomContainer
    val walkingLegId: TextView = binding.tvRouteWalkingLegId
    val legDetails: ViewGroup = binding.llLegDetails
    val routeLeg: View = binding.llRouteLeg

    /**
     * Changes only the top margin. It uses the container's dimension value when the price or the
     * line-and-destination row is visible, and 0 otherwise, keeping the left, right and bottom
     * margins. Because it reads visibility, call it after bindPrice and after lineAndDestination's
     * visibility has been set.
     */
    fun updateBottomContainerMargin() {
        (bottomContainer.layoutParams as ViewGroup.MarginLayoutParams).apply {
            setMargins(
                leftMargin,
                if (price.visibility == View.VISIBLE ||
                    lineAndDestination.visibility == View.VISIBLE
                ) {
                    bottomContainer.resources.getDimensionPixelSize(R.dimen.multi_leg_list_item_bottom_container_top_margin)
                } else 0,
                rightMargin,
                bottomMargin
            )
            // Assigning the edited params back makes the view request a new layout, so the margin
            // change is applied.
            bottomContainer.layoutParams = this
        }
    }

    fun bindDropoffTime(timeAndZone: TimeAndZone?, title: String?) {
        // This uses plain let, not ?.let, so the block also runs when timeAndZone or its timestamp
        // is null, and then it hides the time view. The title is bound separately below and can
        // still show.
        timeAndZone?.timestamp.let {
            if (it == null) {
                dropoffTime.visibility = View.GONE
            } else {
                TextFormatUtils.setTextOrHide(DateUtil.formatTimestamp(it), dropoffTime)
            }
        }
        TextFormatUtils.setTextOrHide(title, dropoffTimeTitle)
    }

    fun bindLineIcon(
        color: Int,
        tintable: Boolean,
        lineIconUrl: String?,
        lineName: String?
    ) {
        MultiLegIcons.bindRouteLegBadge(
            lineImage,
            lineTitle,
            color,
            tintable,
            lineIconUrl,
            lineName
        )
    }

    fun bindArrowVisibility(current: Boolean?) {
        // Only an explicit true shows the arrow; false and null both hide it.
        routeLegIndicatorArrow.visibility = if (current == true) View.VISIBLE else View.GONE
    }

    fun bindPickupTime(
        timeAndZone: TimeAndZone?,
        title: String?,
        isLiveEta: Boolean = false
    ) {
        var showTitle = true
        var text: String? = null
        // With no timestamp the time is hidden, but showTitle stays true, so the title still
        // shows.
        if (timeAndZone?.timestamp == null) {
            pickupTime.visibility = View.GONE
        } else {
            // A missing display type is treated like PICKUP_WINDOW: an absolute time in black with
            // compound drawables cleared. This undoes an ETA style left over from an earlier bind
            // of this recycled holder.
            if (timeAndZone.timeDisplayType == null ||
                TimeDisplayType.PICKUP_WINDOW == timeAndZone.timeDisplayType
            ) {
                val color = ContextCompat.getColor(pickupTime.context, R.color.black)
                pickupTime.setTextColor(color)
                pickupTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                text = DateUtil.formatTimestamp(timeAndZone.timestamp)
            } else if (TimeDisplayType.PICKUP_ETA == timeAndZone.timeDisplayType) {
                if (isLiveEta) {
                    pickupTime.setLiveStyle()
                } else {
                    pickupTime.setMutedStyle()
                }
                text = getRelativeTime(timeAndZone.timestamp, null)
                showTitle = false
            }
            TextFormatUtils.setTextOrHide(text, pickupTime)
        }
        if (showTitle) {
            pickupTimeTitle.visibility = View.VISIBLE
            pickupTimeTitle.text = title
        } else {
            pickupTimeTitle.visibility = View.GONE
        }
    }

    fun bindPrice(priceStr: String?) = TextFormatUtils.setTextOrHide(priceStr, price)
}
