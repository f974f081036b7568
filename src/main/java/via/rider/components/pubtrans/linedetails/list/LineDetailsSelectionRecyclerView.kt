package via.rider.components.pubtrans.linedetails.list

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.frontend.response.GetLineInfoResponse

/**
 * Composite recyclerview to show stops and associated info
 */
class LineDetailsSelectionRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        layoutManager = LinearLayoutManager(context)
        // bindLineInfo and setItemClickListener cast the adapter to LineDetailsAdapter, so
        // assigning any other adapter makes those calls throw ClassCastException.
        adapter = LineDetailsAdapter()
    }

    /**
     * Binds GetLineInfoResponse to the adapter to
     * populate the composite recyclerview.
     */
    fun bindLineInfo(
        getLineInfoResponse: GetLineInfoResponse?,
        tzid: String?,
        item: PublicTransportTimetableItem
    ) {
        (adapter as LineDetailsAdapter).updateLineInfo(getLineInfoResponse, tzid, item)
    }

    /**
     * Sets item click listener on the ViewHolder.
     */
    fun setItemClickListener(listener: LineDetailsAdapter.ItemClickListener) {
        (adapter as LineDetailsAdapter).setItemClickListener(listener)
    }
}
