/*
 * Builds the launch Intent for the home activity class that the settings supply, and fills it with
 * extras from rider and ride status, a location, deeplinks and connectivity. execute creates the
 * Intent with task-clearing flags and base extras, then runs four helpers in turn, and each writes
 * into that same Intent. When ride info is given, the location is the midpoint between the ride
 * origin and the van position. Otherwise it is a fresh device fix or the last known one. A pending
 * login email message is also taken from its repository and attached.
 */
package via.rider.features.splash.usecase

import android.app.Activity
import android.content.Intent
import com.google.maps.android.SphericalUtil
import javax.inject.Inject
import kotlinx.coroutines.withTimeoutOrNull
import via.analytics.events.EventType
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.activities.RiderActivity
import via.rider.analytics.legacy.LegacyAnalyticsEvent
import via.rider.features.deeplinks.model.AuthenticatedDeeplink
import via.rider.frontend.entity.ride.RideInfo
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ConnectivityUtils
import via.rider.managers.BaseServerSettings
import via.rider.model.ProfileDeeplink
import via.rider.model.ProposalDeeplink
import via.rider.model.RiderStatus
import via.rider.repository.LocalRiderConfigurationRepository
import via.rider.repository.LoginEmailRepository
import via.rider.util.ViaLocationProvider

class CreateMapActivityIntentUseCase @Inject constructor(
    private val settingsManager: BaseServerSettings,
    private val viaLocationProvider: ViaLocationProvider,
    private val loginEmailRepository: LoginEmailRepository,
    private val localRiderConfigurationRepository: LocalRiderConfigurationRepository,
    private val analyticsTracker: AnalyticsTracker,
) {
    /**
     * Reads the last known location first, then asks for a fresh fix for at most 1000 ms.
     * withTimeoutOrNull yields null on timeout, so the fresh fix wins whenever it arrives in time
     * and the last known one is the fallback. If both are null, no location extras are written.
     */
    private suspend fun handleLastKnownOrUpdatedLocation(intent: Intent) {
        val lastKnownLocation = viaLocationProvider.getLastLocation2()
        logger.debug("Last known location: $lastKnownLocation")

        val updatedLocation =
            withTimeoutOrNull(1000) { viaLocationProvider.getCurrentLocation() }
        logger.debug("Updated location: $updatedLocation")

        if (updatedLocation != null) {
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", updatedLocation.latitude)
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", updatedLocation.longitude)
            logger.debug(
                "Injecting updated location as current location: " +
                    "${updatedLocation.latitude}, ${updatedLocation.longitude}",
            )
        } else if (lastKnownLocation != null) {
            intent.putExtra(
                "via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT",
                lastKnownLocation.latitude,
            )
            intent.putExtra(
                "via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG",
                lastKnownLocation.longitude,
            )
            logger.debug(
                "Injecting last known location as current location: " +
                    "${lastKnownLocation.latitude}, ${lastKnownLocation.longitude}",
            )
        } else {
            logger.debug("No location available")
        }
    }

    /**
     * Writes the point halfway between the ride origin and the van's current position as the
     * current location. A missing or unconvertible coordinate returns early with no location
     * extras, and injectRideLocation does not fall back to the device location in that case.
     */
    private fun injectMidpointLocation(
        intent: Intent,
        rideInfo: RideInfo,
    ) {
        val originLatLng = rideInfo.origin?.latlng
        if (originLatLng == null) {
            logger.debug("Origin is null in rideInfo")
            return
        }

        val currentLocationLatLng = rideInfo.vanInfo?.currentLocation?.latlng
        if (currentLocationLatLng == null) {
            logger.debug("Current location is null in vanInfo")
            return
        }

        val originGoogleLatLng = originLatLng.toLatLng()
        val currentGoogleLatLng = currentLocationLatLng.toLatLng()

        if (originGoogleLatLng == null || currentGoogleLatLng == null) {
            logger.debug("Failed to convert origin or current location to Google LatLng")
            return
        }

        // SphericalUtil.interpolate with fraction 0.5 gives the great-circle midpoint. For
        // example, origin (0, 0) and van (0, 10) yield (0, 5).
        val vanLocation =
            SphericalUtil.interpolate(
                originGoogleLatLng,
                currentGoogleLatLng,
                0.5,
            )
        intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", vanLocation.latitude)
        intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", vanLocation.longitude)
        logger.debug(
            "Injecting van location from rideInfo as current location: " +
                "${vanLocation.latitude}, ${vanLocation.longitude}",
        )
    }

    /**
     * Copies deeplink data onto the new Intent, partly taken from the calling activity's own
     * Intent.
     */
    private fun injectDeeplinkExtras(
        intent: Intent,
        activity: Activity,
        profileDeeplink: ProfileDeeplink?,
        proposalDeeplink: ProposalDeeplink?,
    ) {
        val activityIntent = activity.intent

        // A proposal deeplink returns early, so the page, promo, subscription, campaign and
        // profile extras are all skipped.
        if (proposalDeeplink != null) {
            logger.debug("Injecting proposal deeplink: $proposalDeeplink")
            intent.putExtra("proposal_deeplink_extra", proposalDeeplink)
            return
        }

        // Promo code and subscription id are copied only when a page extra exists. putExtra
        // returns the Intent, so the elvis branch runs only when promo_code is absent: the promo
        // code wins and the subscription id is the fallback.
        activityIntent.getStringExtra("page")?.let { page ->
            intent.putExtra("page", page)
            activityIntent.getStringExtra("promo_code")?.let { promo ->
                intent.putExtra("promo_code", promo)
            } ?: activityIntent.getStringExtra("purchase_subscription_id")?.let { subString ->
                intent.putExtra("purchase_subscription_id", subString)
            }
        }

        activityIntent.getStringExtra("~campaign")?.let { campaign ->
            intent.putExtra("~campaign", campaign)
        }

        profileDeeplink?.let { deeplink ->
            intent.putExtra("profile_deeplink_extra", deeplink)
        }
    }

    /**
     * Picks the location source: the ride midpoint when ride info is present, otherwise the device
     * location, which may suspend for up to a second.
     */
    private suspend fun injectRideLocation(
        intent: Intent,
        currentRideInfo: RideInfo?,
    ) {
        if (currentRideInfo != null) {
            injectMidpointLocation(intent, currentRideInfo)
        } else {
            handleLastKnownOrUpdatedLocation(intent)
        }
    }

    private fun injectRideExtras(
        intent: Intent,
        viaRiderActivity: RiderActivity,
        rideSupplier: RideSupplier?,
        subServiceFlowType: SubServiceFlowType?,
    ) {
        // The no-internet flag is only ever set to true; when the device is connected, the extra
        // is left out.
        if (!ConnectivityUtils.isConnected(viaRiderActivity)) {
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_START_NO_INTERNET", true)
        }

        if (rideSupplier != null) {
            intent.putExtra(
                EXTRA_SELECTED_SUPPLIER,
                rideSupplier,
            )
        }
        // Written even when subServiceFlowType is null, unlike the supplier, which is skipped when
        // null.
        intent.putExtra(EXTRA_SUB_SERVICE_FLOW_TYPE, subServiceFlowType)
    }

    /**
     * The status, waiting-screen and ride-status extras are written only when riderStatus is
     * non-null. The login message below is handled either way.
     */
    private fun injectRiderStatusExtras(
        intent: Intent,
        riderStatus: RiderStatus?,
        shouldShowWaitingForDriverScreen: Boolean,
        rideStatus: RideStatus?,
        currentRideInfo: RideInfo?,
    ) {
        if (riderStatus != null) {
            intent.putExtra("via.rider.activities.MapActivity.RIDER_STATUS_EXTRA", riderStatus.toString())
            intent.putExtra(EXTRA_WAITING_FOR_DRIVER_SCREEN, shouldShowWaitingForDriverScreen)

            if (rideStatus != null) {
                intent.putExtra("via.rider.activities.MapActivity.RIDE_STATUS_EXTRA", rideStatus.toString())
            }

            // startFromSplash is added only for SEARCHING_FOR_DRIVER.
            if (riderStatus == RiderStatus.SEARCHING_FOR_DRIVER) {
                intent.putExtra("startFromSplash", true)
            }

            // For ACCEPTED_RIDE a launch-during-ride event is tracked. A null rideInfo or riderId
            // is sent as the string "null" through Kotlin's nullable toString.
            if (riderStatus == RiderStatus.ACCEPTED_RIDE && localRiderConfigurationRepository.isInboxEnabled()) {
                analyticsTracker.track(
                    LegacyAnalyticsEvent(
                        "Launched app during a ride",
                        EventType.Other,
                        mapOf("rider_id" to currentRideInfo?.riderId.toString()),
                    ),
                )
            } else if (riderStatus == RiderStatus.ACCEPTED_RIDE) {
                analyticsTracker.track(
                    LegacyAnalyticsEvent(
                        "Launched app during a ride",
                        EventType.Other,
                        mapOf("rider_id" to currentRideInfo?.riderId.toString()),
                    ),
                )
            }
        }

        // A non-empty stored message is attached after removeMessage is called, so it is taken
        // from the repository on this call. An empty message is neither attached nor removed.
        loginEmailRepository.message
            ?.takeIf { it.isNotEmpty() }
            ?.apply {
                loginEmailRepository.removeMessage()
                intent.putExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA", this)
            }
    }

    /**
     * Returns the filled Intent without starting it. It suspends only for the device location
     * lookup, up to about one second. The helpers write distinct keys, so their call order changes
     * no extra values.
     */
    suspend fun execute(
        viaRiderActivity: RiderActivity,
        riderStatus: RiderStatus?,
        shouldShowWaitingForDriverScreen: Boolean,
        rideStatus: RideStatus?,
        rideSupplier: RideSupplier?,
        currentRideInfo: RideInfo?,
        subServiceFlowType: SubServiceFlowType?,
        profileDeeplink: ProfileDeeplink?,
        proposalDeeplink: ProposalDeeplink?,
        authenticatedDeeplink: AuthenticatedDeeplink?,
        exceptionToShow: Exception?,
        openedFromPush: Boolean,
    ): Intent {
        val intent =
            Intent(viaRiderActivity, settingsManager.getHomeActivityClass()).apply {
                // NEW_TASK combined with CLEAR_TASK clears the existing task so the home activity
                // starts as its new root. NO_ANIMATION suppresses the transition.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_NO_ANIMATION
                // The exception, push flag and authenticated deeplink are written even when they
                // are null or false.
                putExtra(EXTRA_POST_PAYMENT_EXCEPTION, exceptionToShow)
                putExtra(EXTRA_APP_LAUNCH_FROM_PUSH_NOTIFICATION, openedFromPush)
                putExtra(EXTRA_DEEPLINK, authenticatedDeeplink)
            }

        injectRiderStatusExtras(
            intent,
            riderStatus,
            shouldShowWaitingForDriverScreen,
            rideStatus,
            currentRideInfo,
        )
        injectRideLocation(intent, currentRideInfo)
        injectDeeplinkExtras(intent, viaRiderActivity, profileDeeplink, proposalDeeplink)
        injectRideExtras(intent, viaRiderActivity, rideSupplier, subServiceFlowType)
        return intent
    }

    /**
     * Holds the extra keys used only inside this class; the other keys are written as inline
     * string literals.
     */
    companion object {
        private const val EXTRA_SELECTED_SUPPLIER = "rideSupplier"
        private const val EXTRA_SUB_SERVICE_FLOW_TYPE = "subServiceFlowType"
        private const val EXTRA_WAITING_FOR_DRIVER_SCREEN = "isViaVanWaitingForDriver"
        private const val EXTRA_POST_PAYMENT_EXCEPTION = "exception"
        private const val EXTRA_APP_LAUNCH_FROM_PUSH_NOTIFICATION = "APP_LAUNCH_FROM_PUSH_NOTIFICATION_EXTRA"
        private const val EXTRA_DEEPLINK = "post_launch_intent"
    }

    /**
     * Declared after the companion object but initialized at construction, before any method can
     * log.
     */
    private val logger = ViaLogger.getLogger(CreateMapActivityIntentUseCase::class.java)
}
