/*
 * Backs the upcoming-rides banner by exposing three flows: the banner state from the observe use
 * case, shared in viewModelScope; a padding flow; and the items delegate's pending banner action.
 * Construction launches invalidation of ride capping and of upcoming rides. Click callbacks log
 * the click and record an analytics event while the banner is visible, then either open the
 * trip-details drawer or queue a details dialog. Scroll, refresh and ride-capping callbacks are
 * forwarded to the two delegates, and a heartbeat check may queue a dismissed-ride dialog.
 */
package via.rider.features.upcomingrides.view_model

import javax.inject.Inject
import dagger.hilt.android.lifecycle.HiltViewModel
import android.app.Application
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.dialog.DialogManager
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.ride_capping.model.RideCappingBannerState
import via.rider.features.ride_capping.view_model.RideCappingViewModelDelegate
import via.rider.features.upcomingrides.analytics.TripDetailsBannerClickEvent
import via.rider.features.upcomingrides.analytics.TripDetailsBannerImpressionEvent
import via.rider.features.upcomingrides.dialog.UpcomingRideDetailsDialog
import via.rider.features.upcomingrides.dialog.UpcomingRideUnexpectedDismissedDialog
import via.rider.features.upcomingrides.entities.UpcomingRidesBannerDefaults
import via.rider.features.upcomingrides.entities.UpcomingRidesBannerState
import via.rider.features.upcomingrides.entities.UpcomingRidesBannerVisible
import via.rider.features.upcomingrides.entities.UpcomingRidesListItem
import via.rider.features.upcomingrides.usecase.ObserveUpcomingRidesBannerStateUseCase
import via.rider.infra.logging.ViaLogger
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.viewmodel.ViaRiderStateMachineViewModel

@HiltViewModel
class UpcomingRidesBannerViewModel @Inject constructor(
        private val rideCappingViewModelDelegate: RideCappingViewModelDelegate,
        private val upcomingRideItemsViewModelDelegate: UpcomingRideItemsViewModelDelegate,
        private val observeUpcomingRidesBannerStateUseCase: ObserveUpcomingRidesBannerStateUseCase,
        private val drawerRouter: DrawerRouter,
        private val dialogManager: DialogManager,
        private val heartbeatInfoRepository: HeartbeatInfoRepository,
        private val riderAnalyticsTracker: AnalyticsTracker,
        application: Application
) :
        ViaRiderStateMachineViewModel<BaseRiderTripState<*>>(application),
        UpcomingRidesBannerCallbacks {

    companion object {
        private val logger = ViaLogger.getLogger(UpcomingRidesBannerViewModel::class.java)
    }

    /**
     * Pending scroll or auto-open request owned by the items delegate; it is cleared through the
     * delegate when onFocusScrollFinished is called.
     */
    override val bannerActions: StateFlow<RideBannerAction?> = upcomingRideItemsViewModelDelegate.bannerActionFlow

    /**
     * Holds the padding as a Float, 0f until setPadding is first called; for example
     * setPadding(24) stores 24.0f.
     */
    private val _padding = MutableStateFlow(0f)
    val padding: StateFlow<Float> = _padding

    /**
     * WhileSubscribed() with no timeout stops collecting the use case as soon as the last
     * collector leaves, so reading value with no collectors gives the last cached state or the
     * initial default.
     */
    val bannerState: StateFlow<UpcomingRidesBannerState> =
            observeUpcomingRidesBannerStateUseCase
                    .observe()
                    .stateIn(
                            scope = viewModelScope,
                            started = SharingStarted.WhileSubscribed(),
                            initialValue = UpcomingRidesBannerDefaults.initialValue
                    )

    /**
     * Both invalidations run as separate coroutines in viewModelScope, so neither waits for the
     * other and both are cancelled when the ViewModel is cleared.
     */
    init {
        invalidateRideCappingWhenNeeded()
        invalidateUpcomingRidesWhenNeeded()
    }

    /**
     * Returns null when the banner is not in its visible state or holds no UpcomingRideItem with
     * this id; intermodal items are dropped by the type filter, and a null rideId matches only an
     * item whose rideId is also null.
     */
    private fun findRideById(rideId: String?): UpcomingRidesListItem.UpcomingRideItem? {
        val bannerVisible = bannerState.value as? UpcomingRidesBannerVisible
        return bannerVisible
                ?.bannerItems
                ?.filterIsInstance<UpcomingRidesListItem.UpcomingRideItem>()
                ?.firstOrNull { it.rideId == rideId }
    }

    /**
     * Each call builds a new StateFlow whose seed comes from the current banner value; later
     * emissions re-run findRideById, which reads bannerState.value rather than the emitted value.
     */
    override fun observeUpcomingRide(rideId: String?): StateFlow<UpcomingRidesListItem.UpcomingRideItem?> =
            bannerState
                    .map { findRideById(rideId) }
                    .stateIn(
                            scope = viewModelScope,
                            started = SharingStarted.WhileSubscribed(),
                            initialValue = findRideById(rideId)
                    )

    private fun invalidateRideCappingWhenNeeded() =
            viewModelScope.launch { rideCappingViewModelDelegate.invalidateRideCappingWhenNeeded() }

    private fun invalidateUpcomingRidesWhenNeeded() =
            viewModelScope.launch {
                upcomingRideItemsViewModelDelegate.invalidateUpcomingRidesWhenNeeded()
            }

    /**
     * A click is recorded only while the banner state is visible; in any other state the click
     * goes untracked.
     */
    private fun trackIntermodalBannerClick(
            bannerItem: UpcomingRidesListItem.UpcomingIntermodalRideItem
    ) {
        val bannerState = bannerState.value as? UpcomingRidesBannerVisible
        bannerState?.let {
            riderAnalyticsTracker.track(TripDetailsBannerClickEvent(bannerItem, bannerState))
        }
    }

    /**
     * Same visibility check as for intermodal clicks, applied to regular upcoming rides.
     */
    private fun trackUpcomingRideClick(bannerItem: UpcomingRidesListItem.UpcomingRideItem) {
        val bannerState = bannerState.value as? UpcomingRidesBannerVisible
        bannerState?.let {
            riderAnalyticsTracker.track(TripDetailsBannerClickEvent(bannerItem, bannerState))
        }
    }

    /**
     * Proposal type, recurrence and analytics data are left null, so the drawer works from
     * proposalId alone.
     */
    private fun openRideDetails(
            proposalId: String,
            isImLateAvailable: Boolean,
            passengersCount: Int?
    ) {
        // Closing the drawer hides it through the same router; the footer is always shown and the
        // drawer is marked as opened by the user.
        drawerRouter.showTripDetails(
                proposalId = proposalId,
                proposalType = null,
                recurringRideType = null,
                analyticsData = null,
                onClosed = { drawerRouter.hide() },
                openedByUser = true,
                showImLateOption = isImLateAvailable,
                showFooter = true,
                passengersCount = passengersCount
        )
    }

    override fun onIntermodalRideClick(
            bannerItem: UpcomingRidesListItem.UpcomingIntermodalRideItem
    ) {
        logger.info("open intermodal ride details with proposalId: ${bannerItem.proposalId}")
        trackIntermodalBannerClick(bannerItem)
        openRideDetails(
                proposalId = bannerItem.proposalId,
                isImLateAvailable = bannerItem.imLateAvailable,
                bannerItem.passengersCount
        )
    }

    /**
     * The items delegate owns bannerActions, so the end of the focus scroll is reported to it to
     * clear the pending action.
     */
    override fun onFocusScrollFinished() {
        upcomingRideItemsViewModelDelegate.clearBannerAction()
    }

    override fun onRefreshUpcomingRides() {
        upcomingRideItemsViewModelDelegate.refreshUpcomingRides()
    }

    /**
     * Forwards the state to trackBannerIfChanged, so any comparison with earlier banner states is
     * made by the delegate.
     */
    override fun updateRideCappingBanner(bannerState: RideCappingBannerState) {
        rideCappingViewModelDelegate.trackBannerIfChanged(bannerState)
    }

    override fun dismissRideCappingBanner(bannerState: RideCappingBannerState) {
        rideCappingViewModelDelegate.showBanner(bannerState)
    }

    override fun onUpcomingRideClick(bannerItem: UpcomingRidesListItem.UpcomingRideItem) {
        logger.info("open upcoming ride details with rideId: ${bannerItem.rideId}")
        trackUpcomingRideClick(bannerItem)

        val proposalId = bannerItem.proposalId
        if (bannerItem.isInterModalRide && proposalId != null) {
            openRideDetails(proposalId, false, null)
        } else {
            dialogManager.enqueueDialog(
                    UpcomingRideDetailsDialog(bannerItem.rideId, getApplication())
            )
        }
    }

    fun showRideCappingInfo() {
        rideCappingViewModelDelegate.resetState(true)
    }

    /**
     * An impression event is sent on every call, with no check for repeats in this method.
     */
    override fun onBannerStateShown(bannerState: UpcomingRidesBannerVisible) {
        riderAnalyticsTracker.track(TripDetailsBannerImpressionEvent(bannerState))
    }

    /**
     * Clears only the delegate's last banner event; no fetch is started here.
     */
    fun refreshRideCapping() {
        rideCappingViewModelDelegate.clearLastBannerEvent()
    }

    fun setPadding(padding: Int) {
        _padding.value = padding.toFloat()
    }

    /**
     * A dismissed-ride dialog is queued only when the repository holds no heartbeat info; if any
     * info is present the call does nothing.
     */
    override fun onHeartbeatMissing() {
        if (heartbeatInfoRepository.getHeartbeatInfo() == null) {
            dialogManager.enqueueDialog(UpcomingRideUnexpectedDismissedDialog(getApplication()))
        }
    }
}
