/*
 * Analytics event: a name serialized as event_name plus a string-to-string payload.
 */
package via.rider.activities.tickets.flutterinterface.model

import com.google.gson.annotations.SerializedName

data class TicketingAnalyticsEvent(
    @SerializedName("event_name")
    val eventName: String,
    val payload: Map<String, String>
)
