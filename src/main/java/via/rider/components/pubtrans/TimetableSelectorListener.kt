package via.rider.components.pubtrans

import via.rider.components.pubtrans.recycler.PublicTransportAdapter
import via.rider.frontend.entity.ride.PublicTransportTimetableItem

/**
 * Passes a departure picked in the timetable back to [view], which requests a ride around it.
 */
class TimetableSelectorListener(private val view: PublicTransportTimetableView) : PublicTransportAdapter.ProviderFactory {
    override fun onItemSelected(item: PublicTransportTimetableItem) {
        view.requestTimetable(item)
    }
}
