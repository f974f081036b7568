/*
 * Error holding a details string and a showPopUp flag, both non-null.
 */
package via.rider.activities.tickets.flutterinterface.model

data class TicketingError(
    val showPopUp: Boolean,
    val details: String
)
