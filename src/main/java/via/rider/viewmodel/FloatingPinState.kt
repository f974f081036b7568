package via.rider.viewmodel

import via.rider.statemachine.events.map.BaseMapMoveEvent
import via.rider.statemachine.events.map.MapMoveCanceledEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent

/** The floating pin over the map: lifted while the camera moves, landed once a move ends. */
data class FloatingPinState(val isPinLifted: Boolean) {
    companion object {
        fun from(event: BaseMapMoveEvent) =
            FloatingPinState(event !is MapMoveFinishedEvent && event !is MapMoveCanceledEvent)
    }
}
