/*
 * Fills one timetable row from a departure item and wires its two taps. The row views are looked
 * up once when the holder is made. Each bind then rewrites every one of them and sets or clears
 * both click listeners, so a recycled row keeps nothing of the item it showed before.
 */
package via.rider.components.pubtrans.recycler

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hinwech.neumunster.R
import via.rider.activities.multileg.MultilegRouteLineBadgeView
import via.rider.activities.multileg.formatItemTime
import via.rider.activities.multileg.getRelativeTime
import via.rider.activities.multileg.setLiveStyle
import via.rider.activities.multileg.setNormalStyle
import via.rider.components.ButtonClickListener
import via.rider.components.pubtrans.recycler.adapter.OpenLineDetailsListener
import via.rider.components.pubtrans.utils.TransportBadgeUtils
import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.util.TextFormatUtils

/**
 * One departure of the timetable: line badge and icon, destination, agency, departure time and
 * the optional call-to-action button.
 */
class PublicTransportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Each view is looked up once per holder and reused by every bind. The ids must exist in the
     * row layout the adapter inflates, or these non-null fields fail when the holder is made.
     */
    private val transportationTypeIcon: ImageView = itemView.findViewById(R.id.transportationTypeIcon)
    private val lineBadgeView: MultilegRouteLineBadgeView = itemView.findViewById(R.id.lineBadgeView)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val subtitleView: TextView = itemView.findViewById(R.id.subtitle)
    private val departureTimeView: TextView = itemView.findViewById(R.id.tvDepartureTime)
    private val selectButton: TextView = itemView.findViewById(R.id.btnSelectDeparture)

    /**
     * The adapter passes the listeners on each bind instead of the holder keeping them, so a
     * rebind picks up whatever listeners the adapter holds now.
     */
    fun bind(
        item: PublicTransportTimetableItem,
        timeZone: String?,
        selectorListener: PublicTransportAdapter.ProviderFactory?,
        openLineDetailsListener: OpenLineDetailsListener?
    ) {
        // A missing footer reaches the badge as an empty string, not null.
        TransportBadgeUtils.bindBadge(item.footer ?: "", transportationTypeIcon, lineBadgeView, item)
        TextFormatUtils.applyText(titleView, item.header)
        TextFormatUtils.applyText(subtitleView, item.agency)

        // Real-time departures count down in the live style; planned ones show the clock time,
        // with the weekday when it differs from the selected day.
        if (item.isRealTime) {
            departureTimeView.setLiveStyle()
            departureTimeView.text = getRelativeTime(item.fromTimestamp, timeZone)
        } else {
            departureTimeView.setNormalStyle()
            departureTimeView.text = formatItemTime(item, timeZone)
        }

        // The button shows only when there is a selector listener and a non-empty text. Otherwise
        // it is hidden and its old listener removed, so a recycled row cannot report the departure
        // it showed before.
        val buttonText = item.callToActionButtonText
        if (selectorListener != null && !buttonText.isNullOrEmpty()) {
            selectButton.text = buttonText
            selectButton.visibility = View.VISIBLE
            selectButton.setOnClickListener(object : ButtonClickListener() {
                override fun onButtonClick(v: View) {
                    // The listener captures the item from this bind, so a tap reports the
                    // departure the row shows.
                    selectorListener.onItemSelected(item)
                }
            })
        } else {
            selectButton.visibility = View.GONE
            selectButton.setOnClickListener(null)
        }

        // Without a line-details listener (as in the timetable activity) the row is not clickable.
        if (openLineDetailsListener != null) {
            itemView.setOnClickListener(object : ButtonClickListener() {
                override fun onButtonClick(v: View) {
                    openLineDetailsListener.openLineDetails(item)
                }
            })
        } else {
            itemView.setOnClickListener(null)
            // Setting a click listener makes a view clickable, and clearing the listener does not
            // undo that. This line removes the clickable state left by an earlier bind that had a
            // listener.
            itemView.isClickable = false
        }
    }
}
