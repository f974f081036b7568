package via.rider.features.history.list.domain

/** A history request that failed; the message is shown to the rider. */
class RideHistoryException(message: String) : Exception(message)
