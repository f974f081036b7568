/*
 * Data class for a message reporting a finished ticket validation: Gson reads the status string
 * from validation_status, plus an activated flag and an optional announcement.
 */
package via.rider.activities.tickets.flutterinterface.model

import com.google.gson.annotations.SerializedName

data class TicketingTicketValidationFinishedMessage(
    val announcement: TicketingInformationAnnouncement?,
    @SerializedName("validation_status") val validationStatus: String,
    val activated: Boolean
)
