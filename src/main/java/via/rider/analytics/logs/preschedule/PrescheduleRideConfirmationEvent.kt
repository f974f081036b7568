/*
 * Records a preschedule_ride_confirmation event under OPERATIONAL consent for Mixpanel and Braze.
 * It tags whether the ride was booked or edited, and copies the pickup window values from the
 * server response.
 */
package via.rider.analytics.logs.preschedule

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.sdk.consentmanager.ConsentType

/**
 * Each origin carries the text that is sent under the origin key.
 */
enum class PrescheduleRideConfirmationOrigin(val value: String) {
    BOOK_RIDE("book_ride"),
    EDIT_RIDE("edit_ride"),
}

/**
 * The confirmation of a prescheduled ride that was booked or edited.
 */
class PrescheduleRideConfirmationEvent(
    origin: PrescheduleRideConfirmationOrigin,
    response: PrescheduledRecurringRideResponse?,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {
    override val name = "preschedule_ride_confirmation"

    init {
        parameters["origin"] = origin.value
        // With a null response, each of the three keys becomes the text "null", because toString()
        // is called on the nullable result of ?.
        parameters["pickup_start_timestamp"] = response?.pickupStartTimestamp.toString()
        parameters["pickup_end_timestamp"] = response?.pickupEndTimestamp.toString()
        parameters["is_pending_for_assignment"] = response?.isPendingForAssignment.toString()
    }
}
