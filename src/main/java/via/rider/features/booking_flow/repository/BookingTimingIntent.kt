package via.rider.features.booking_flow.repository

/**
 * What the rider said about the departure time before a time is picked.
 */
sealed class BookingTimingIntent {
    data object DepartNow : BookingTimingIntent()
    data object DepartLaterUnscheduled : BookingTimingIntent()
}
