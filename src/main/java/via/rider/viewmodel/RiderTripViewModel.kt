package via.rider.viewmodel

import android.app.Application
import via.rider.managers.WalkingRoutesManager
import via.rider.statemachine.states.BaseRiderTripState

class RiderTripViewModel (
    application: Application,
) : ViaRiderStateMachineViewModel<BaseRiderTripState<*>>(application) {

    /**
     * Each view model instance gets its own WalkingRoutesManager.
     */
    val stateManager = WalkingRoutesManager()
}
