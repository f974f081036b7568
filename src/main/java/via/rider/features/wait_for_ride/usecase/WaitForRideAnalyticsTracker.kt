/*
 * Sends one wait-for-ride analytics event per ride, built from the displayed trip route. The ride
 * id comes from the ride repository. The analytics repository remembers the last ride id logged,
 * so later calls for that ride send nothing. The booking request tracker supplies the request
 * count.
 */
package via.rider.features.wait_for_ride.usecase

import via.rider.analytics.BookingRequestTracker
import via.rider.analytics.UserEngagementTracking
import via.rider.features.trip_details.model.TripRoutePublicTransportLegUIModel
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.features.trip_details.model.TripRouteViaLegUIModel
import via.rider.features.trip_details.model.WalkingLegUIModel
import via.rider.features.trip_details.model.countIntermodalLegs
import via.rider.features.trip_details.model.countTransitLegs
import via.rider.features.trip_details.model.findIntermodalLegPosition
import via.rider.features.trip_details.model.findTransitLegPosition
import via.rider.features.wait_for_ride.analytics.WaitForRideAnalyticsEvent
import via.rider.repository.AnalyticsRepository
import via.rider.repository.RideRepository

class WaitForRideAnalyticsTracker(
    private val rideRepository: RideRepository,
    private val analyticsRepository: AnalyticsRepository,
    private val bookingAnalyticsManager: BookingRequestTracker
) {

    fun logTripRouteAnalytics(tripRouteUIModel: TripRouteUIModel?) {
        // True when any leg of the three listed leg types is marked as a short connection; a null
        // model or null leg list gives false.
        val shortConnection = tripRouteUIModel?.legs?.any {
            (it is TripRouteViaLegUIModel && it.isShortConnection) ||
                    (it is WalkingLegUIModel && it.isShortConnection) ||
                    (it is TripRoutePublicTransportLegUIModel && it.isShortConnection)
        } ?: false

        // True when any walking or Via leg has a non-null onImLateClick handler; other leg types
        // are ignored, and a null model gives false.
        val isModifyStopClicked = tripRouteUIModel?.legs?.any {
            (it is WalkingLegUIModel && it.onImLateClick != null) ||
                    (it is TripRouteViaLegUIModel && it.onImLateClick != null)
        } ?: false

        val proposalUuid = tripRouteUIModel?.proposalUuid
        val rideId = rideRepository.rideId.orElse(null)
        // Logs only when a ride id exists and differs from the last one logged; the id is stored
        // before tracking, so a second call for the same ride is skipped.
        if (rideId != null && analyticsRepository.lastRideIdInWFR != rideId) {
            analyticsRepository.lastRideIdInWFR = rideId
            val bookingRequestCount = bookingAnalyticsManager.getBookingRequestCount()

            UserEngagementTracking.trackEvent(
                WaitForRideAnalyticsEvent(
                    isAVAutonomous = false,
                    isPTDelayed = false,
                    rideId = rideId,
                    proposalUUID = proposalUuid,
                    isShortConnection = if (shortConnection) "Yes" else "No",
                    isPTStartLate = false,
                    isModifyStopClicked = isModifyStopClicked,
                    bookingRequestCount = bookingRequestCount,
                    intermodalRouteLegs = tripRouteUIModel?.countIntermodalLegs(),
                    ptLegs = tripRouteUIModel?.countTransitLegs(),
                    rideProposalLegsIndex = tripRouteUIModel?.findTransitLegPosition(),
                    rideProposalIntermodalPos = tripRouteUIModel?.findIntermodalLegPosition()
                )
            )
        }
    }

    /**
     * Forwards to logTripRouteAnalytics, with the same once-per-ride check.
     */
    fun trackLegs(legs: TripRouteUIModel?) = logTripRouteAnalytics(legs)
}
