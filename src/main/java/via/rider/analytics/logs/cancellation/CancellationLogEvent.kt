/*
 * Records a cancellation_log event under OPERATIONAL consent for Mixpanel and Braze. Every
 * nullable input is still sent, as the text "null" when it is missing.
 */
package via.rider.analytics.logs.cancellation

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.features.trip_details.model.TripDetailsRideType
import via.sdk.consentmanager.ConsentType

/**
 * A ride cancellation with the trip state it happened in and why.
 */
class CancellationLogEvent(
    rideId: String?,
    tripState: Any?,
    reason: CancellationLog,
    isCancelAll: Boolean? = null,
    hasFee: Boolean? = null,
    rideType: TripDetailsRideType? = null,
    proposalUuid: String? = null,
    pickupTs: Long? = null,
    cancelAction: CancelAction = CancelAction.CANCEL_RIDE,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {
    override val name = "cancellation_log"

    init {
        parameters["ride_id"] = stringOrNull(rideId)
        parameters["trip_state"] = tripState?.toString() ?: "null"
        // Any CancellationLog works here. Passing the class CancelReasonShare uses its companion,
        // which delegates to DEFAULT and sends "share". Passing TripDetailsCancellationSource
        // sends "trip_details".
        parameters["reason"] = reason.analyticsName
        parameters["cancel_all"] = isCancelAll?.toString() ?: "null"
        parameters["has_fee"] = hasFee?.toString() ?: "null"
        // This uses the ride type's toString(), whereas ImpressionParameters sends the class's
        // simple name.
        parameters["ride_type"] = rideType?.toString() ?: "null"
        parameters["proposal_uuid"] = stringOrNull(proposalUuid)
        parameters["pickup_ts"] = pickupTs?.toString() ?: "null"
        parameters["cancel_action"] = cancelAction.analyticsName
    }
}
