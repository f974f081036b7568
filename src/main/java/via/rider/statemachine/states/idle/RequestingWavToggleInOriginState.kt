/*
 * Origin counterpart of the toggle wait: the response and the error event both return to
 * SetOriginState.
 */
package via.rider.statemachine.states.idle

import via.rider.statemachine.events.toolbar.WavToggleUpdateErrorEvent
import via.rider.statemachine.events.toolbar.WavToggleUpdateResponseEvent

class RequestingWavToggleInOriginState : SetOriginState() {
    init {
        addTransition(WavToggleUpdateResponseEvent::class.java, SetOriginState::class.java)
        addTransition(WavToggleUpdateErrorEvent::class.java, SetOriginState::class.java)
    }

    /**
     * Both set buttons report false while the update is pending. SetOriginState reports true for
     * both again once it is re-entered.
     */
    override val setOriginButtonClickable: Boolean
        get() = false

    override val setDestinationButtonClickable: Boolean
        get() = false
}
