package via.rider.components.pubtrans.recycler

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import hinwech.neumunster.R
import via.rider.components.pubtrans.recycler.adapter.OpenLineDetailsListener
import via.rider.frontend.entity.ride.PublicTransportTimetableItem

/**
 * Adapter for the departures of a public transport timetable, one row per timetable item.
 */
class PublicTransportAdapter : RecyclerView.Adapter<PublicTransportViewHolder>() {

    /**
     * Told when the rider picks a departure with the row's call-to-action button.
     */
    fun interface ProviderFactory {
        fun onItemSelected(item: PublicTransportTimetableItem)
    }

    private var items = emptyList<PublicTransportTimetableItem>()
    private var timeZone: String? = null
    private var selectorListener: ProviderFactory? = null
    private var openLineDetailsListener: OpenLineDetailsListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PublicTransportViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_public_transport_timetable_list_item, parent, false)
        return PublicTransportViewHolder(view)
    }

    override fun onBindViewHolder(holder: PublicTransportViewHolder, position: Int) {
        // The listeners are read at bind time, so listeners set after the rows exist still apply.
        holder.bind(items[position], timeZone, selectorListener, openLineDetailsListener)
    }

    override fun getItemCount(): Int = items.size

    fun setListeners(selectorListener: ProviderFactory?, openLineDetailsListener: OpenLineDetailsListener?) {
        this.selectorListener = selectorListener
        this.openLineDetailsListener = openLineDetailsListener
        notifyDataSetChanged()
    }

    /**
     * Replaces all rows. A null list clears the timetable.
     */
    fun updateItems(items: List<PublicTransportTimetableItem>?, timeZone: String?) {
        this.items = items ?: emptyList()
        this.timeZone = timeZone
        notifyDataSetChanged()
    }
}
