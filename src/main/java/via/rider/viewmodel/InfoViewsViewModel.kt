package via.rider.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import via.rider.AppComponent
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.statemachine.TripStateMachine
import via.statemachine.State

/**
 * The info views over the map during a ride; the trip support (help center) button shows while a ride is going
 * on and its heartbeat offers the help center.
 */
class InfoViewsViewModel(application: Application) : ViaRiderStateMachineViewModel<State<*>>(application) {
    val stateMachineOf: TripStateMachine get() = TripStateMachine.getInstance()

    private val tripSupportButtonVisibleState = MutableStateFlow<Boolean?>(null)
    val tripSupportButtonVisibleFlow: StateFlow<Boolean?> = tripSupportButtonVisibleState.asStateFlow()

    init {
        viewModelScope.launch {
            combine(AppComponent.getAppComponent().getHeartBeatHandler().getHeartbeatInfoFlow(), stateMachineOf.stateFlow) { info, state ->
                info to state
            }.collect(InfoMapCollector(tripSupportButtonVisibleState, this@InfoViewsViewModel))
        }
    }

    fun isTripSupportButtonVisible(info: HeartbeatInfo): Boolean =
        info.rideStatus != null && info.tripSupport?.isShowHelpCenter == true
}
