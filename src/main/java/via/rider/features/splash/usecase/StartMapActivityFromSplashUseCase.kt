/*
 * Builds the map-screen intent from the splash results and starts it from the given activity.
 * execute hands every argument to CreateMapActivityIntentUseCase. It stops if the activity is
 * finishing, and otherwise logs the intent with its extras flattened to text. It then starts the
 * activity on the main thread with no transition animation.
 */
package via.rider.features.splash.usecase

import android.content.Intent
import android.os.Bundle
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import via.rider.activities.RiderActivity
import via.rider.features.deeplinks.model.AuthenticatedDeeplink
import via.rider.frontend.entity.ride.RideInfo
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.infra.logging.ViaLogger
import via.rider.model.ProfileDeeplink
import via.rider.model.ProposalDeeplink
import via.rider.model.RiderStatus

class StartMapActivityFromSplashUseCase @Inject constructor(
    private val createMapActivityIntentUseCase: CreateMapActivityIntentUseCase
) {
    private val logger = ViaLogger.getLogger(StartMapActivityFromSplashUseCase::class.java)

    suspend fun execute(
        viaRiderActivity: RiderActivity,
        rideStatus: RideStatus?,
        riderStatus: RiderStatus?,
        rideSupplier: RideSupplier?,
        shouldShowWaitingForDriverScreen: Boolean,
        subServiceFlowType: SubServiceFlowType?,
        currentRideInfo: RideInfo?,
        profileDeeplink: ProfileDeeplink?,
        proposalDeeplink: ProposalDeeplink?,
        authenticatedDeeplink: AuthenticatedDeeplink?,
        exceptionToShow: Exception?,
        openedFromPush: Boolean
    ) {
        logger.debug("Trying to start MapActivity")

        val intent = createMapActivityIntentUseCase.execute(
            viaRiderActivity = viaRiderActivity,
            riderStatus = riderStatus,
            shouldShowWaitingForDriverScreen = shouldShowWaitingForDriverScreen,
            rideStatus = rideStatus,
            rideSupplier = rideSupplier,
            currentRideInfo = currentRideInfo,
            subServiceFlowType = subServiceFlowType,
            profileDeeplink = profileDeeplink,
            proposalDeeplink = proposalDeeplink,
            authenticatedDeeplink = authenticatedDeeplink,
            exceptionToShow = exceptionToShow,
            openedFromPush = openedFromPush
        )

        // The check comes after the intent is built and just before starting; a finishing activity
        // returns without starting anything or logging the intent.
        if (viaRiderActivity.isFinishing) return

        val formattedExtras = intent.extrasToString()
        logger.info("Starting MapActivity, intent = $intent; Extras: $formattedExtras")

        // Starting is switched to the main dispatcher because execute may run in a background
        // coroutine. overridePendingTransition(0, 0) must follow startActivity to affect that
        // transition.
        withContext(Dispatchers.Main) {
            viaRiderActivity.startActivity(intent)
            viaRiderActivity.overridePendingTransition(0, 0) // Disable default animation
        }
    }

    private fun Intent.extrasToString(): String {
        // With no extras the result is an empty string. Otherwise each key becomes one "key =
        // value" line in keySet order, so extras a=1 and b=x give "a = 1" and "b = x" on separate
        // lines.
        val bundle = extras ?: return ""
        return bundle.keySet()?.joinToString("\n") { key ->
            "$key = ${bundle.get(key)}"
        } ?: ""
    }
}
