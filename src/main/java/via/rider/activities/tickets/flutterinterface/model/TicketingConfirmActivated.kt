/*
 * Activated-ticket confirmation whose fields Gson serializes under the ticket_id and
 * ticket_duration keys.
 */
package via.rider.activities.tickets.flutterinterface.model

import com.google.gson.annotations.SerializedName

data class TicketingConfirmActivated(
    @SerializedName("ticket_id")
    val ticketId: String,
    @SerializedName("ticket_duration")
    val ticketDuration: String
)
