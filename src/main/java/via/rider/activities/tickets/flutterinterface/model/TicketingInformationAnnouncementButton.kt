/*
 * One announcement button, described only by its label string.
 */
package via.rider.activities.tickets.flutterinterface.model

data class TicketingInformationAnnouncementButton(
    val label: String
)
