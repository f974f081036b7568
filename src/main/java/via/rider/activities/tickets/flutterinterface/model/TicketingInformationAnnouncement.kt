/*
 * Announcement with optional title, body and button list; any may be null.
 */
package via.rider.activities.tickets.flutterinterface.model

data class TicketingInformationAnnouncement(
    val title: String?,
    val body: String?,
    val buttons: List<TicketingInformationAnnouncementButton>?
)
