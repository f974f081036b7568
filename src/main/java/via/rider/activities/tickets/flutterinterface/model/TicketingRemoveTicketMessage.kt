/*
 * Data class for a message that names a ticket to remove, with an optional announcement; Gson maps
 * the JSON key ticket_id to ticketId.
 */
package via.rider.activities.tickets.flutterinterface.model

import com.google.gson.annotations.SerializedName

data class TicketingRemoveTicketMessage(
    val announcement: TicketingInformationAnnouncement?,
    @SerializedName("ticket_id") val ticketId: String
)
