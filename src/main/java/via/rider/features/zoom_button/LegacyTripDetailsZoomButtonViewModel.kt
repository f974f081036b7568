/*
 * Holds the zoom button's current mode as a StateFlow of ZoomButtonModel, switching among
 * waiting-for-ride, in-ride, idle, hidden and multi-leg models. Drawer screen changes drive it:
 * with no drawer screen the mode comes from the heartbeat's ride status, and any shown screen
 * forces idle. Map zoom changes and rider drags also feed in, and public setters let callers pick
 * a mode directly. The state starts as multi-leg location zoom until the drawer flow first emits
 * or a setter runs.
 */
package via.rider.features.zoom_button

import javax.inject.Inject

import dagger.hilt.android.lifecycle.HiltViewModel

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import via.rider.ViaRiderApplication
import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.zoom_button.events.ZoomChangedEvent
import via.rider.features.zoom_button.model.HiddenZoomButtonUIModel
import via.rider.features.zoom_button.model.IdleZoomUiModel
import via.rider.features.zoom_button.model.InRideZoomUiModel
import via.rider.features.zoom_button.model.MultiLegZoomUiModel
import via.rider.features.zoom_button.model.WaitForRideZoomUiModel
import via.rider.features.zoom_button.model.ZoomButtonModel
import via.rider.features.zoom_button.model.ZoomState
import via.rider.features.zoom_button.model.type.IdleZoomType
import via.rider.features.zoom_button.model.type.InRideZoomType
import via.rider.features.zoom_button.model.type.MultiLegZoomType
import via.rider.features.zoom_button.model.type.WaitForRideZoomType
import via.rider.frontend.entity.ride.RideStatus
import via.rider.infra.logging.ViaLogger
import via.rider.statemachine.TripStateMachine

@StabilityInferred(parameters = 0)
@HiltViewModel
class LegacyTripDetailsZoomButtonViewModel @Inject constructor(
    val drawerRouter: DrawerRouter,
    private val stateMachine: TripStateMachine,
    private val heartbeatInfoRepository: HeartbeatInfoRepository
) : ViewModel() {

    companion object {
        private val logger = ViaLogger.getLogger(LegacyTripDetailsZoomButtonViewModel::class.java)
    }

    /**
     * Every setter writes here. It starts in multi-leg location zoom, so collectors see that value
     * before the drawer flow emits.
     */
    private val mutableState =
        MutableStateFlow<ZoomButtonModel>(
            MultiLegZoomUiModel(
                zoomType = MultiLegZoomType.LOCATION
            )
        )

    /**
     * The same object as mutableState, exposed read-only, so each assignment below reaches
     * collectors.
     */
    val uiState: StateFlow<ZoomButtonModel> = mutableState

    init {
        // Reacts to drawer screen changes for the lifetime of the view model
        viewModelScope.launch {
            // A null screen means no drawer covers the map. Each non-null emission resets the
            // button to idle, even when it was already idle.
            drawerRouter.drawerScreenFlow.collect { drawerScreen ->
                if (drawerScreen == null) {
                    updateForRideStatus()
                } else {
                    setIdleZoom()
                }
            }
        }
    }

    private fun updateForRideStatus(){
        // Only ACCEPTED and BOARDED change anything, and every other status keeps the current
        // mode. The type checks keep a mode that is already right. For example, a
        // WaitForRideZoomUiModel set earlier with another WaitForRideZoomType is not reset to
        // PICKUP_AND_LOCATION.
        when (heartbeatInfoRepository.getHeartbeatInfo().rideStatus) {
            RideStatus.ACCEPTED ->
                if (mutableState.value !is WaitForRideZoomUiModel) {
                    mutableState.value =
                        WaitForRideZoomUiModel(zoomType = WaitForRideZoomType.PICKUP_AND_LOCATION)
                }
            RideStatus.BOARDED ->
                if (mutableState.value !is InRideZoomUiModel) {
                    mutableState.value =
                        InRideZoomUiModel(zoomType = InRideZoomType.VAN_LOCATION)
                }
            else -> {}
        }
    }

    /**
     * The map's zoom changed. While no drawer covers the map, the button follows the ride status
     * again (waiting for the ride or in the ride).
     */
    fun onZoomStateChanged(zoomState: ZoomState) {
        logger.debug("Zoom state changed to $zoomState")
        // Reads the router's visibility directly rather than the last drawer screen emission.
        if (!drawerRouter.isDrawerVisible()) {
            updateForRideStatus()
        }
    }

    private fun setIdleZoom() {
        // No zoom type is passed, so the model's default applies, unlike setIdleCurrentLocation.
        mutableState.value = IdleZoomUiModel()
        logger.debug("New value is  IdleZoomButtonUIModel")
    }

    fun setIdleCurrentLocation() {
        mutableState.value = IdleZoomUiModel(zoomType = IdleZoomType.CURRENT_LOCATION)
    }

    /**
     * The rider moved the map by hand while its zoom was idle: a zoom button hidden after zooming
     * to the rider's location shows again, so the rider can re-centre.
     */
    fun onMapInteraction(isMovedByRider: Boolean) {
        // An identity check against the single HiddenZoomButtonUIModel object. Any other model,
        // including idle ones, is left unchanged.
        if (isMovedByRider && mutableState.value === HiddenZoomButtonUIModel) {
            setIdleCurrentLocation()
        }
    }

    fun setNoneZoom() {
        mutableState.value = HiddenZoomButtonUIModel
    }

    fun setWaitForRideZoom(newValue: WaitForRideZoomType) {
        // Of all the setters, only this one posts ZoomChangedEvent on the application event bus,
        // and it does so before the state changes.
        ViaRiderApplication.getInstance().eventBus.post(ZoomChangedEvent())
        mutableState.value = WaitForRideZoomUiModel(newValue)
        logger.debug("New value for WaitForRideZoomType is $newValue")
    }

    fun setMultiLegLocationZoom() {
        // Always LOCATION. No other multi-leg zoom type is set anywhere here.
        val newValue = MultiLegZoomType.LOCATION
        mutableState.value = MultiLegZoomUiModel(newValue)
        logger.debug("New value for MultiLegZoomType is $newValue")
    }
}
