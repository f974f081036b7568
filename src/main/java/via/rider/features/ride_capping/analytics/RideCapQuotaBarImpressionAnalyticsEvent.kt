/*
 * Describes the impression event for the ride-cap quota bar. It gives a fixed event name and
 * string parameters built from the service name, cap state, remaining rides and renew date.
 */
package via.rider.features.ride_capping.analytics

import via.rider.features.ride_capping.model.RideCappingIndicatorCircleState

data class RideCapQuotaBarImpressionAnalyticsEvent(
    private val subserviceName: String,
    private val rideCapState: RideCappingIndicatorCircleState,
    private val remainingRides: Int,
    private val renewDate: String,
) : AnalyticsEvent() {

    override val name: String
        get() = "ride_cap_quota_bar_impression"

    /**
     * A new map is built on each read. The ride count becomes its decimal string, for example 3
     * becomes "3", and the state goes through rideCapStateName.
     */
    override val parameters: HashMap<String, String>
        get() = hashMapOf(
            "current_service_name" to subserviceName,
            "state" to rideCapStateName(rideCapState),
            "remaining_rides" to remainingRides.toString(),
            "renew_date" to renewDate
        )

    companion object
}
