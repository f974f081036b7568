/*
 * Builds the analytics event sent when a ride with pickup and drop-off is requested, which needs
 * operational consent and goes to Mixpanel and AppsFlyer as a transaction. The constructor copies
 * the accumulated params, then adds the request id, passenger count, booking type, selection
 * details, both locations and retry info, and finally resets the engagement session. All values
 * are fixed when the event is built, so the booking type reflects the ride schedule at that
 * moment.
 */
package via.rider.statemachine.analytics.events.proposal

import via.analytics.events.EventType
import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.features.proposal.model.ProposalRetryReason
import via.rider.features.user_engagement.analytics.AnalyticsSession
import via.rider.features.user_engagement.analytics.di.UserEngagementEntryPoint
import via.rider.model.FavoriteLabelFormatter
import via.rider.model.LocationSource
import via.rider.model.SelectionOption
import via.rider.repository.RideScheduleRepository
import via.sdk.consentmanager.ConsentType

@Suppress("LongParameterList")
class SetPuDoRequestedPrescheduledRideProposalAnalyticsEvent(
    private val responseUuid: String?,
    private val nPassengers: Int?,
    private val analyticsRideLocation: AnalyticsRideLocation,
    private val analyticsRideRequestDetails: AnalyticsRideRequestDetails,
    private val pickupSelectionOption: SelectionOption,
    private val dropOffSelectionOption: SelectionOption,
    private val pickupSelectionType: LocationSource,
    private val dropOffSelectionType: LocationSource,
    private val pickupFavoriteType: Int,
    private val dropOffFavoriteType: Int,
    accumulatedAnalyticsParams: Map<String, String>,
    private val retryReason: ProposalRetryReason? = null
) : BaseAnalyticsEvent(
    consentTypes = setOf(ConsentType.OPERATIONAL),
    targetProviders = setOf(
        AnalyticsProviderType.Mixpanel,
        AnalyticsProviderType.Appsflyer
    )
) {

    /**
     * Declared above init, so it is set before the init block reads the request id and resets the
     * session.
     */
    private val engagementAnalytics: AnalyticsSession = UserEngagementEntryPoint.get().getAnalytics()

    init {
        // Added first, so any key that the block below also puts ends up with the event's own
        // value.
        parameters.putAll(accumulatedAnalyticsParams)
        parameters.putAll(
            object : HashMap<String, Any?>() {
                init {
                    // uuid is left out entirely when there is no response id, unlike request_id
                    // and n_passengers, which fall back to N/A.
                    if (responseUuid != null) {
                        put("uuid", responseUuid)
                    }
                    put("request_id", engagementAnalytics.getRequestId() ?: "N/A")
                    // For example, nPassengers 3 gives "3", and null gives "N/A".
                    put("n_passengers", (nPassengers?.toString() ?: "N/A"))
                    // prebook when a ride schedule is stored at construction, asap otherwise, so
                    // clearing the schedule beforehand, as an ASAP rebook does, reports asap.
                    val bookingType =
                        if (RideScheduleRepository.getInstance().hasRideSchedule()) "prebook" else "asap"
                    put("booking_type", bookingType)

                    put("pickup_selection_option", pickupSelectionOption.analyticsName)
                    put(
                        "dropoff_selection_option",
                        dropOffSelectionOption.analyticsName
                    )
                    put("pickup_selection_type", pickupSelectionType.analyticsName)
                    put("dropoff_selection_type", dropOffSelectionType.analyticsName)
                    put(
                        "pickup_favorite_label",
                        FavoriteLabelFormatter.format(pickupFavoriteType)
                    )
                    put(
                        "dropoff_favorite_label",
                        FavoriteLabelFormatter.format(dropOffFavoriteType)
                    )
                    put("is_taxi_only", analyticsRideRequestDetails.isStOnly)
                    put(
                        "is_generated_by_deeplink",
                        analyticsRideRequestDetails.requestThroughDeeplink
                    )
                    put("source", analyticsRideRequestDetails.source)
                    // Destination keys come from the location's do* fields and origin keys from
                    // its pu* fields.
                    put("destination_address", analyticsRideLocation.doAddress)
                    put("destination_lat", analyticsRideLocation.doLatitude)
                    put("destination_long", analyticsRideLocation.doLongitude)
                    put(
                        "destination_polygon_id",
                        analyticsRideLocation.destinationPolygonId
                    )
                    put("origin_address", analyticsRideLocation.puAddress)
                    put("origin_lat", analyticsRideLocation.puLatitude)
                    put("origin_long", analyticsRideLocation.puLongitude)
                    put(
                        "origin_polygon_id",
                        analyticsRideLocation.originPolygonId
                    )
                    put(
                        "set_pickup_flow_type",
                        analyticsRideRequestDetails.setPuFlowType
                    )
                    put(
                        "google_location_type",
                        analyticsRideRequestDetails.googleLocationType
                    )
                    // Sent as the strings True and False, not booleans. retry_reason is added only
                    // when a reason exists.
                    put("is_retry", if (retryReason != null) "True" else "False")
                    retryReason?.let { put("retry_reason", it.analyticsValue) }
                }
            }
        )

        // Runs after request_id has been read, so this event carries the current id and the
        // session is reset only once the params are captured.
        engagementAnalytics.resetState()
    }

    override val name: String
        get() = EVENT_NAME

    /**
     * Reported as a transaction event under the fixed name below.
     */
    override val type: EventType
        get() = EventType.Transaction

    companion object {
        private const val EVENT_NAME = "requested ride - set pickup and drop off"
    }
}
