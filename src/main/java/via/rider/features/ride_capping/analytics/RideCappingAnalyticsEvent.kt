/*
 * An analytics event with a fixed name and four string parameters, built from the banner's
 * service, quota state, rides left and renew date.
 */
package via.rider.features.ride_capping.analytics

import via.rider.features.ride_capping.model.RideCappingIndicatorCircleState

/** The rider opened the ride cap banner of a service. */
data class RideCappingAnalyticsEvent(
    private val subserviceName: String,
    private val rideCapState: RideCappingIndicatorCircleState,
    private val remainingRides: Int,
    private val renewDate: String,
) : AnalyticsEvent() {
    override val name: String
        get() = "ride_cap_quota_bar_click"

    /**
     * Rebuilt on every read. The state goes out lower-cased (WARNING becomes warning), and the
     * ride count goes out as text.
     */
    override val parameters: HashMap<String, String>
        get() = hashMapOf(
            "current_service_name" to subserviceName,
            "state" to rideCapStateName(rideCapState),
            "remaining_rides" to remainingRides.toString(),
            "renew_date" to renewDate
        )
}
