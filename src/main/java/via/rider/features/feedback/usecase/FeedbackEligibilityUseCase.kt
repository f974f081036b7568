package via.rider.features.feedback.usecase

import javax.inject.Inject

import via.rider.activities.multileg.usecase.IsPublicTransportLastLegUseCase
import via.rider.activities.multileg.usecase.IsViaLegsCompletedUseCase
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.intermodal.model.IntermodalLeg
import via.rider.features.trip_details.model.TripRouteUIModel

/**
 * Decides whether a multi-leg trip's feedback sheet may be shown.
 *
 * Feedback is allowed only when there is no ride status, intermodal data is present,
 * the last leg is a public-transport leg and all via legs are completed.
 */
class FeedbackEligibilityUseCase @Inject constructor(
    private val heartbeatInfoRepository: HeartbeatInfoRepository,
    private val isViaLegsCompletedUseCase: IsViaLegsCompletedUseCase,
    private val isPublicTransportLastLegUseCase: IsPublicTransportLastLegUseCase
) {
    fun canShowFeedback(tripRouteUIModel: TripRouteUIModel): Boolean {
        val trackingInfoData = heartbeatInfoRepository.getHeartbeatInfo()
        // The && chain short-circuits, so the leg use cases run only when tracking info has no
        // ride status but does have intermodal data. Both use cases receive the trip's via and
        // public-transport legs (not its walks or start and end rows), so a via leg after the last
        // public-transport leg fails the last-leg check.
        return trackingInfoData.rideStatus == null && trackingInfoData.interModalData != null &&
                isPublicTransportLastLegUseCase(tripRouteUIModel.legs.filterIsInstance<IntermodalLeg>()) &&
                isViaLegsCompletedUseCase(tripRouteUIModel.legs.filterIsInstance<IntermodalLeg>())
    }
}
