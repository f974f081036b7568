package via.rider.statemachine.payload

/**
 * Sent with DestinationIsReadyForProposalEvent when the destination is picked from a station's
 * timetable: the arrival time at the station.
 */
data class PublicTransportTimeTableSelectionPayload(val stationArrivalTimestamp: Long?)
