/*
 * View model, created through Hilt with the Application, for a state machine over
 * BaseRiderTripState states.
 */
package via.rider.viewmodel

import javax.inject.Inject

import dagger.hilt.android.lifecycle.HiltViewModel

import android.app.Application
import via.rider.managers.WalkingRoutesManager
import via.rider.statemachine.states.BaseRiderTripState

@HiltViewModel
class RiderTripViewModel @Inject constructor (
    application: Application,
) : ViaRiderStateMachineViewModel<BaseRiderTripState<*>>(application) {

    /**
     * Constructed directly rather than injected, so there is one per view model.
     */
    val stateManager = WalkingRoutesManager()
}
