/*
 * Routes each heartbeat into the trip details view model. It first adjusts zoom and the stored
 * passenger count, then splits on intermodal data: single-leg heartbeats update wait-for-ride or
 * boarded state, while intermodal heartbeats finish the ride, load legs by proposal UUID, or
 * forward the heartbeat. Its decisions read the repository flow values that are current at each
 * emit.
 */
package via.rider.activities.multileg

import kotlinx.coroutines.flow.FlowCollector
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.features.zoom_button.model.ZoomState
import via.rider.frontend.entity.ride.RideStatus

/**
 * Flow collector that handles incoming heartbeat messages and delegates
 * processing logic based on current ride status (Boarded / Multi-leg / Single-leg).
 */
class HeartbeatListener(
    private val viewModel: TripDetailsViewModel
) : FlowCollector<HeartbeatInfo> {

    override suspend fun emit(value: HeartbeatInfo) {
        val supplier = value.rideSupplier
        val rideDetails = value.rideDetails
        val hasInterModalData = value.interModalData != null

        val rideStatus = rideDetails?.rideStatus
        val rideId = rideDetails?.rideId

        // Both repository flags must currently hold true; a null value counts as not finished.
        val areAllLegsFinished = viewModel.multiLegRepository.multiLegFinished().value == true &&
                viewModel.multiLegRepository.allLegsFinished().value == true
        // Since && binds tighter than ||, this is false only when the heartbeat has no ride status
        // and all legs are already reported finished.
        val canLoadLegs = rideStatus == null && viewModel.multiLegRepository.allLegsFinished().value != true ||
                rideStatus != null

        val isBoardedViaMultiLeg = viewModel.heartbeatInfoRepository.hasStatus(RideStatus.ACCEPTED)

        val isWaitForOriginalRide = viewModel.heartbeatInfoRepository.hasStatus(RideStatus.BOARDED)

        if (isBoardedViaMultiLeg || isWaitForOriginalRide) {
            viewModel.zoomStateFlow.value = ZoomState.NoZoomState
        }

        // Reset the stored passenger count when an accepted ride reports a different one
        if (value.rideStatus == RideStatus.ACCEPTED) {
            val passengerAmountFromHeartbeat = value.rideInfo?.passengers

            if (passengerAmountFromHeartbeat != null) {
                val heartbeatAmount = passengerAmountFromHeartbeat.toInt()
                val storedAmount = viewModel.concessionResponseManager.passengerCount().value

                // A missing stored count also triggers the reset: a heartbeat of 3 with nothing
                // stored resets to 3, while 3 against a stored 3 does nothing.
                if (storedAmount == null || heartbeatAmount != storedAmount) {
                    TripDetailsViewModel.logger.debug(
                        "Resetting passenger count to $heartbeatAmount, as heartbeat info has changed to WFR"
                    )

                    viewModel.concessionResponseManager.resetPassengerCount(heartbeatAmount)
                }
            }
        }

        // Single-leg ride
        if (!hasInterModalData) {
            // Branches on the status inside rideDetails, which may differ from value.rideStatus
            // checked above; every status still reaches handleHeartbeat before returning.
            when (rideStatus) {
                RideStatus.ACCEPTED -> {
                    viewModel.updateWaitForRideFor(rideDetails, supplier)
                    viewModel.vanRouteRepository.updateForRideState(value)
                }

                RideStatus.BOARDED -> {
                    viewModel.updateBoardedFor(rideDetails)
                    viewModel.vanRouteRepository.updateForRideState(value)
                }

                else -> {}
            }
            viewModel.handleHeartbeat(value)
            return
        }


        val canProcess = when (rideStatus) {
            RideStatus.ACCEPTED, RideStatus.BOARDED, null -> true

            else -> false
        }

        if (!canProcess) {
            // For other statuses, only an intermodal FINISHED status ends the ride; anything else
            // drops the heartbeat.
            if (value.interModalData?.rideStatus == RideStatus.FINISHED) {
                viewModel.onRideFinishedDelegate()
            }
            return
        }

        if (!canLoadLegs) {
            if (areAllLegsFinished) {
                viewModel.onRideFinishedDelegate()
            }
            return
        }

        val proposalUuid = value.interModalData?.proposalUUID
        if (proposalUuid != null) {
            // Passes whether the ride is accepted and whether any status exists; with no proposal
            // UUID, no legs load but processing continues.
            viewModel.loadLegsDelegate(
                proposalUuid,
                rideDetails,
                rideStatus,
                rideId,
                supplier,
                rideStatus == RideStatus.ACCEPTED,
                rideStatus != null
            )
        }

        // A null status skips the van route update and handleHeartbeat, unlike the single-leg
        // path.
        if (rideStatus != null) {
            viewModel.vanRouteRepository.updateForRideState(value)
            viewModel.handleHeartbeat(value)
        }
    }
}
