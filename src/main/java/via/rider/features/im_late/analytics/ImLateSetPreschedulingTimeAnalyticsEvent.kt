/*
 * Analytics event for choosing a prescheduled ride time from the late-rider options. It sets no
 * target providers, records the chosen time, proposal UUID and block flag, and then hands a
 * prescheduling context to the shared track helper.
 */
package via.rider.features.im_late.analytics

import java.util.Date
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.analytics.logs.trip.prescheduling.PreschedulerAnalyticsContext
import via.rider.analytics.logs.trip.prescheduling.track
import via.sdk.consentmanager.ConsentType

class ImLateSetPreschedulingTimeAnalyticsEvent(
    proposalUuid: String?,
    blockOnDemandBooking: Boolean?,
    selectedTime: Date?,
    rideId: String?,
) : BaseAnalyticsEvent(
        consentTypes = setOf(ConsentType.OPERATIONAL),
    ) {
    override val name = "set_prescheduled_ride"

    init {
        val blockRequestRideYesNo = if (blockOnDemandBooking == true) "Yes" else "No"
        parameters.putAll(
            object : HashMap<String, Any?>() {
                init {
                    // The time is stored as a Date object, not as formatted text, and it may be
                    // null.
                    put("selected_time", selectedTime)
                    put("proposal_uuid", proposalUuid)
                    put("block_request_ride", blockRequestRideYesNo)
                }
            },
        )
        // This runs after putAll, so the parameters are already set when track runs. The context
        // carries only rideId, and value attributes are enabled.
        track(
            context = PreschedulerAnalyticsContext(null, null, rideId = rideId),
            sendValueAttributeForEvents = true,
        )
    }
}
