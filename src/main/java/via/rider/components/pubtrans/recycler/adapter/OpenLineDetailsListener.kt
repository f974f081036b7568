package via.rider.components.pubtrans.recycler.adapter

import via.rider.frontend.entity.ride.PublicTransportTimetableItem

/** Opens the details of the line of a timetable row. */
fun interface OpenLineDetailsListener {
    fun openLineDetails(item: PublicTransportTimetableItem)
}
