package via.rider.statemachine.states.idle

import com.fasterxml.jackson.annotation.JsonIgnore
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.events.idle.ClickIdleLocationButtonWithGpsTurnedOffEvent
import via.rider.statemachine.events.toolbar.ClickToolbarWavButtonEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.BaseRiderTripState

/**
 * The states of the home map while the rider picks origin and destination. Each says which of the
 * addresses view and the set-origin / set-destination buttons it shows.
 */
open class IdleState<P : IdleStatePayload> : BaseRiderTripState<P>() {

    init {
        addTransition(ClickToolbarWavButtonEvent::class.java, WavToggleConfirmationDialogState::class.java)
        addTransition(ClickIdleLocationButtonWithGpsTurnedOffEvent::class.java, IdleEnableLocationServicesDialogState::class.java)
    }

    @get:JsonIgnore
    open val addressesViewVisibility: AnimatedVisibility
        get() = AnimatedVisibility.ANIMATE_VISIBLE

    @get:JsonIgnore
    open val originButtonVisibility: AnimatedVisibility
        get() = AnimatedVisibility.GONE

    @get:JsonIgnore
    open val destinationButtonVisibility: AnimatedVisibility
        get() = AnimatedVisibility.GONE

    override fun showServiceAreas(): Boolean = true
}
