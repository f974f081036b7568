/*
 * Builds the next heartbeat state from a server heartbeat response and the state held before it.
 * The public method runs its steps in a fixed order. It first turns the response into fresh info,
 * then fills gaps from the previous info when both refer to the same ride or intermodal proposal.
 * Next it stamps the pickup time, and finally it copies over the fast-heartbeat field. Each step
 * returns a copy, and this mapper never assigns to the previous info.
 */
package via.rider.features.heartbeat.mapper

import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.response.HeartBeatResponse
import javax.inject.Inject

class HeartBeatInfoMapper @Inject constructor() {
    fun toHeartBeatInfo(
        heartBeatResponse: HeartBeatResponse,
        currentHeartbeatInfo: HeartbeatInfo,
    ): HeartbeatInfo {
        // Fields not passed in fromResponse, such as pickUpTime, take HeartbeatInfo's defaults and
        // are set by the later steps.
        val response = fromResponse(heartBeatResponse)

        // The order matters because markBoardedTime reads the status of the merged info and
        // compares it with the previous state.
        return currentHeartbeatInfo.let { prevHeartbeatInfo ->
            mergeWithPrevious(response, prevHeartbeatInfo)
        }.let { heartbeatInfo -> markBoardedTime(heartbeatInfo, currentHeartbeatInfo) }
            .let { heartbeatInfo -> withPreviousValues(heartbeatInfo, currentHeartbeatInfo) }
    }

    private fun fromResponse(response: HeartBeatResponse): HeartbeatInfo {
        val ride = response.currentRideDetails

        return HeartbeatInfo(
            rideId = ride?.rideId,
            proposalId = response.proposalId,
            pendingRideStatus = response.pendingRideStatus,
            activePersonaId = response.activePersonaId,
            rideDetails = ride,
            routeIdentifier = response.routeIdentifier,
            interModalData = response.interModalData,
            tripSupport = response.tripSupport,
            shouldDisablePassengerCountChangeInWFR = response.passengerCountChangeInfo?.shouldDisablePassengerCountChangeInWFR(),
            feedbackRide = response.feedbackRide,
            rideSupplier = response.rideSupplier,
            boardingPass = response.boardingPass,
            passengerCountChangeInfo = response.passengerCountChangeInfo,
            prescheduledRidesCount = response.prescheduledRidesCount,
            longEtaDissMsg = response.longEtaDissMsg,
            noAvailableDriverMessage = response.noAvailableDriverMessage,
            announcement = response.announcement,
        )
    }

    /**
     * A null ride id never matches, even when both are null, so two heartbeats without a ride are
     * not merged by this check.
     */
    private fun hasSameRideId(
        current: HeartbeatInfo,
        prev: HeartbeatInfo,
    ): Boolean = current.rideId != null && current.rideId == prev.rideId

    /**
     * If the new info has no proposal UUID, the result is false whatever the previous info holds.
     */
    private fun hasSameProposalUuid(
        current: HeartbeatInfo,
        prev: HeartbeatInfo,
    ): Boolean =
        current
            .interModalData
            ?.proposalUUID
            ?.let { proposalUUID ->
                proposalUUID == prev.interModalData?.proposalUUID
            } ?: false

    // Mark time when ride has reached BOARDED status
    private fun markBoardedTime(
        newInfo: HeartbeatInfo,
        prevInfo: HeartbeatInfo,
    ): HeartbeatInfo {
        // The current time is set only on the transition into BOARDED. While the ride stays
        // BOARDED, or has any other status, the previous pickUpTime is kept, so a ride that leaves
        // BOARDED still carries its old timestamp.
        val newPickUpTimestamp =
            if (
                prevInfo.rideStatus != RideStatus.BOARDED &&
                newInfo.rideStatus == RideStatus.BOARDED
            ) {
                System.currentTimeMillis()
            } else {
                prevInfo.pickUpTime
            }
        return newInfo.copy(pickUpTime = newPickUpTimestamp)
    }

    // When the response belongs to the same ride or proposal, values missing from it are taken from the previous state
    private fun mergeWithPrevious(
        newInfo: HeartbeatInfo,
        prevInfo: HeartbeatInfo,
    ) = if (hasSameRideId(newInfo, prevInfo) || hasSameProposalUuid(newInfo, prevInfo)) {
        // Only the listed fields fall back to previous values. rideId, rideDetails,
        // pendingRideStatus, interModalData, feedbackRide and announcement always come from the
        // new response, even when null. Example: a response without passengerCountChangeInfo, with
        // a previous flag of true, keeps the flag true.
        newInfo.copy(
            routeIdentifier = newInfo.routeIdentifier ?: prevInfo.routeIdentifier,
            proposalId = newInfo.proposalId ?: prevInfo.proposalId,
            activePersonaId = newInfo.activePersonaId ?: prevInfo.activePersonaId,
            tripSupport = newInfo.tripSupport ?: prevInfo.tripSupport,
            shouldDisablePassengerCountChangeInWFR =
                newInfo.passengerCountChangeInfo?.shouldDisablePassengerCountChangeInWFR()
                    ?: prevInfo.shouldDisablePassengerCountChangeInWFR,
            rideSupplier = newInfo.rideSupplier ?: prevInfo.rideSupplier,
            boardingPass = newInfo.boardingPass ?: prevInfo.boardingPass,
            passengerCountChangeInfo = newInfo.passengerCountChangeInfo ?: prevInfo.passengerCountChangeInfo,
            prescheduledRidesCount = newInfo.prescheduledRidesCount ?: prevInfo.prescheduledRidesCount,
            longEtaDissMsg = newInfo.longEtaDissMsg ?: prevInfo.longEtaDissMsg,
            noAvailableDriverMessage = newInfo.noAvailableDriverMessage ?: prevInfo.noAvailableDriverMessage,
        )
    } else {
        // For a different ride or proposal nothing is carried over, so values from the earlier
        // ride cannot leak in.
        newInfo
    }

    // The fast heartbeat info is always carried over from the previous state
    private fun withPreviousValues(
        newInfo: HeartbeatInfo,
        prevInfo: HeartbeatInfo,
    ) = newInfo.copy(
        fastHeartbeatUntilRideStatusChangeInfo = prevInfo.fastHeartbeatUntilRideStatusChangeInfo,
    )
}
