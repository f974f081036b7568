/*
 * Shows the stops of one public-transport line as a list, one row per stop. updateLineInfo
 * replaces the stop list and the shared time zone, call-to-action text and line color together,
 * then redraws every row. A null response gives an empty list. Each holder receives the click
 * listener only when it is created, so setItemClickListener must run before the first rows are
 * laid out. Otherwise rows that already exist keep the earlier listener, which may be null.
 */
package via.rider.components.pubtrans.linedetails.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import hinwech.neumunster.R
import via.rider.frontend.entity.ride.LineStop
import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.frontend.response.GetLineInfoResponse

/**
 * Adapter for the composite recyclerview.
 */
class LineDetailsAdapter : RecyclerView.Adapter<LineDetailsViewHolder>() {

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Read only in onCreateViewHolder, so a later change reaches only holders created after it.
     */
    private var itemClickListener: ItemClickListener? = null
    private var stops = emptyList<LineStop>()
    private var timeZone: String? = null
    private var callToActionButtonText: String? = null
    private var lineColor: String? = null

    override fun onBindViewHolder(holder: LineDetailsViewHolder, position: Int) {
        // Every row gets the same three shared values. The position is passed so the row's button
        // can report which stop was chosen.
        holder.bind(stops[position], timeZone, callToActionButtonText, lineColor, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineDetailsViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_public_transport_line_details_list_item, parent, false)
        return LineDetailsViewHolder(view, itemClickListener)
    }

    override fun getItemCount(): Int {
        return stops.size
    }

    fun setItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    fun updateLineInfo(
        getLineInfoResponse: GetLineInfoResponse?,
        timeZone: String?,
        item: PublicTransportTimetableItem
    ) {
        this.timeZone = timeZone
        this.callToActionButtonText = item.callToActionButtonText
        this.lineColor = item.lineColor

        // A null response or null stop list clears the rows instead of keeping the previous line's
        // stops.
        stops = getLineInfoResponse?.stops ?: emptyList()
        // The whole set is invalidated because the shared styling fields may have changed for
        // every row, not just the stop list.
        notifyDataSetChanged()
    }
}
