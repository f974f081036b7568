package via.rider.features.ride_capping.analytics

import via.rider.features.ride_capping.model.RideCappingIndicatorCircleState

/** Base of the ride cap events: the indicator state goes out as its lower-case name. */
abstract class AnalyticsEvent : via.analytics.events.AnalyticsEvent() {
    protected fun rideCapStateName(state: RideCappingIndicatorCircleState): String = state.name.lowercase()
}
