/*
 * Opens the map screen from the splash activity, passing along any deeplinks and the push flag.
 * Cached heartbeat info decides the ride context. An empty heartbeat starts the map with no ride
 * data. Otherwise the ride status is mapped to a rider status and passed with the supplier and
 * ride info. Both paths launch the start in the activity's lifecycle scope.
 */
package via.rider.features.splash.usecase

import androidx.lifecycle.lifecycleScope
import javax.inject.Inject
import kotlinx.coroutines.launch
import via.rider.features.deeplinks.model.AuthenticatedDeeplink
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.features.splash.ui.ExitPoint
import via.rider.features.splash.ui.GetStartedActivity
import via.rider.frontend.entity.ride.RideStatus
import via.rider.model.ProfileDeeplink
import via.rider.model.ProposalDeeplink
import via.rider.model.RiderStatus

class ShowHomeScreenFromSplashUseCase @Inject constructor(
    private val heartbeatInfoRepository: HeartbeatInfoRepository,
    private val startMapActivityFromSplashUseCase: StartMapActivityFromSplashUseCase,
) {
    fun showHomeScreen(
        activity: GetStartedActivity,
        data: ExitPoint.ExitPointHomeScreen,
        authenticatedDeeplink: AuthenticatedDeeplink?,
        profileDeeplink: ProfileDeeplink?,
        proposalDeeplink: ProposalDeeplink?,
        openedFromPush: Boolean,
    ) {
        val lifecycleScope = activity.lifecycleScope
        val heartbeatInfo = heartbeatInfoRepository.getHeartbeatInfo()
        // An empty heartbeat means no ride state is known, so every ride-related argument is
        // passed as null.
        if (heartbeatInfo == HeartbeatInfo.empty) {
            lifecycleScope.launch {
                startMapActivityFromSplashUseCase.execute(
                    viaRiderActivity = activity,
                    rideStatus = null,
                    riderStatus = null,
                    rideSupplier = null,
                    shouldShowWaitingForDriverScreen = false,
                    subServiceFlowType = data.subServiceFlowType,
                    currentRideInfo = null,
                    authenticatedDeeplink = authenticatedDeeplink,
                    profileDeeplink = profileDeeplink,
                    proposalDeeplink = proposalDeeplink,
                    exceptionToShow = data.exception,
                    openedFromPush = openedFromPush,
                )
            }
            // Returning here keeps the second launch below from also starting the map activity.
            return
        }
        val supplier = heartbeatInfo.rideSupplier
        // For example, BOARDED and ACCEPTED both map to ACCEPTED_RIDE, SEARCHING_FOR_DRIVER maps
        // to itself, and any other status gives NONE.
        val riderStatus = when (heartbeatInfo.rideStatus) {
            RideStatus.ACCEPTED, RideStatus.BOARDED -> RiderStatus.ACCEPTED_RIDE
            RideStatus.SEARCHING_FOR_DRIVER -> RiderStatus.SEARCHING_FOR_DRIVER
            else -> RiderStatus.NONE
        }

        // The coroutine belongs to the activity's lifecycleScope, so it is cancelled if the
        // activity is destroyed before the start completes.
        lifecycleScope.launch {
            startMapActivityFromSplashUseCase.execute(
                viaRiderActivity = activity,
                rideStatus = heartbeatInfo.rideStatus,
                riderStatus = riderStatus,
                rideSupplier = supplier,
                shouldShowWaitingForDriverScreen = false,
                subServiceFlowType = data.subServiceFlowType,
                currentRideInfo = heartbeatInfo.rideInfo,
                profileDeeplink = profileDeeplink,
                proposalDeeplink = proposalDeeplink,
                authenticatedDeeplink = authenticatedDeeplink,
                exceptionToShow = data.exception,
                openedFromPush = openedFromPush,
            )
        }
    }
}
