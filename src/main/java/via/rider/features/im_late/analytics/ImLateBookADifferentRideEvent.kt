/*
 * Analytics event for tapping the option to book a different ride. It goes to Mixpanel and Braze
 * under operational consent and carries the proposal UUID and whether on-demand booking is
 * blocked.
 */
package via.rider.features.im_late.analytics

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class ImLateBookADifferentRideEvent(
    proposalUuid: String?,
    blockOnDemandBooking: Boolean?,
) : BaseAnalyticsEvent(
        consentTypes = setOf(ConsentType.OPERATIONAL),
        targetProviders = setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze),
    ) {
    override val name = "book_a_different_ride_click"

    init {
        // A null flag counts as not blocked, so this parameter is always "Yes" or "No", while
        // proposalUuid may still be null.
        val blockRequestRideYesNo = if (blockOnDemandBooking == true) "Yes" else "No"
        parameters.putAll(
            object : HashMap<String, Any?>() {
                init {
                    put("proposal_uuid", proposalUuid)
                    put("block_request_ride", blockRequestRideYesNo)
                }
            },
        )
    }
}
