/*
 * Keeps the rider app's ride capping banner state in one shared StateFlow and reports banner
 * analytics. invalidateRideCappingWhenNeeded drives the state by combining the banner state
 * provider with the heartbeat ride status. Every change goes through updateState, which passes the
 * state and a store flag to the model store use case before publishing it. Impression tracking
 * remembers the last event so that an unchanged banner is not reported twice.
 */
package via.rider.features.ride_capping.view_model

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.ride_capping.analytics.RideCapQuotaBarImpressionAnalyticsEvent
import via.rider.features.ride_capping.analytics.RideCappingAnalyticsEvent
import via.rider.features.ride_capping.model.RideCappingBannerState
import via.rider.features.ride_capping.model.RideCappingNoBanner
import via.rider.features.ride_capping.model.RideCappingState
import via.rider.features.ride_capping.usecase.RideCappingBannerStateProviderUseCase
import via.rider.features.ride_capping.usecase.RideCappingModelStoreUseCase
import via.rider.frontend.entity.ride.RideStatus
import via.rider.infra.logging.ViaLogger

/**
 * Being a singleton, the state and lastBannerEvent are shared by every class that injects this
 * delegate.
 */
@Singleton
class RideCappingViewModelDelegate @Inject constructor(
    private val riderAnalyticsTracker: AnalyticsTracker,
    private val rideCappingBannerStateProviderUseCase: RideCappingBannerStateProviderUseCase,
    private val rideCappingModelStoreUseCase: RideCappingModelStoreUseCase,
    private val heartbeatInfoRepository: HeartbeatInfoRepository
) {

    companion object {
        private val logger = ViaLogger.getLogger(RideCappingViewModelDelegate::class.java)
    }

    /**
     * Starts with no banner, and resetState always returns it to this value.
     */
    private val mutableState = MutableStateFlow<RideCappingState>(RideCappingNoBanner)
    val state: StateFlow<RideCappingState> = mutableState

    /**
     * Last impression sent by trackBannerIfChanged; while it is null, the next impression is
     * always tracked.
     */
    private var lastBannerEvent: RideCapQuotaBarImpressionAnalyticsEvent? = null

    /**
     * The store use case receives the state before it is published, so collectors of state never
     * see a value the store has not been given.
     */
    private fun updateState(newState: RideCappingState, shouldStore: Boolean) {
        rideCappingModelStoreUseCase.store(newState, shouldStore)
        mutableState.value = newState
    }

    fun resetState(shouldStore: Boolean) {
        updateState(RideCappingNoBanner, shouldStore)
    }

    /**
     * Suspends for as long as the combined flows keep emitting. Ride status is reduced to a
     * boolean and deduplicated, so repeated heartbeats with the same status do not re-emit on that
     * side.
     */
    suspend fun invalidateRideCappingWhenNeeded() {
            combine(
                rideCappingBannerStateProviderUseCase.execute(),
                heartbeatInfoRepository.heartbeatInfoFlow
                // En route from the moment a driver accepted the ride until it ends.
                .map { heartbeatInfo -> heartbeatInfo.rideStatus == RideStatus.ACCEPTED || heartbeatInfo.rideStatus == RideStatus.BOARDED }
                .distinctUntilChanged()
            ) { newRideCappingBannerState, isEnRoute ->
                newRideCappingBannerState to isEnRoute
            }.collect { (newState, shouldStore) ->
                when {
                    // The en-route flag arrives here as shouldStore: while a ride is accepted or
                    // boarded, the banner is cleared and stored, whatever the provider emitted.
                    shouldStore -> {
                        logger.debug("Entered wait for ride")
                        resetState(true)
                    }
                    // When no ride is en route and no banner state is emitted, the banner is
                    // cleared without storing.
                    newState !is RideCappingBannerState -> {
                        logger.debug("Closing banner")
                        resetState(false)
                    }
                    else -> {
                        logger.debug("DrawerScreen is HomeSearchDrawerScreen with " +
                                "newRideCappingBannerState == $newState")
                        val currentState = mutableState.value
                        // When the shown banner moves from subservice A to subservice B, it is
                        // cleared first and the new one appears after a one-second pause. If the
                        // name is the same or no banner is shown, it updates at once.
                        if (currentState is RideCappingBannerState &&
                            newState.subserviceName != currentState.subserviceName
                        ) {
                            resetState(false)
                            // wait a moment after clearing the banner before showing the new one.
                            delay(1000L)
                        }
                        updateState(newState,false)
                    }
                }
            }
    }

    fun showBanner(bannerState: RideCappingBannerState) {
        resetState(true)
        trackBannerState(bannerState)
    }

    private fun trackBannerState(bannerState : RideCappingBannerState) {
        // The label falls back to subServiceId when subserviceName is null.
        val rideCapAnalyticsEvent = RideCappingAnalyticsEvent(
            bannerState.subserviceName ?: bannerState.subServiceId, bannerState.indicatorState, bannerState.remainingRides,
            bannerState.renewLabel
        )
        riderAnalyticsTracker.track(rideCapAnalyticsEvent)
    }

    fun trackBannerIfChanged(bannerState: RideCappingBannerState) {
        val impressionEvent = RideCapQuotaBarImpressionAnalyticsEvent(
            bannerState.subserviceName ?: bannerState.subServiceId, bannerState.indicatorState,
            bannerState.remainingRides, bannerState.renewLabel
        )
        // Compared by equals with the previous event, so identical banner data is tracked once
        // until clearLastBannerEvent resets it.
        if (impressionEvent != lastBannerEvent) {
            lastBannerEvent = impressionEvent
            riderAnalyticsTracker.track(impressionEvent)
        }
    }

    fun clearLastBannerEvent() {
        lastBannerEvent = null
    }
}
