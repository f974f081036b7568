package via.rider.interfaces

import android.view.MotionEvent

/**
 * Takes the touches the map layout intercepts. A touch reaches [onMapTouch] and then
 * [onChangeMapAfterUserInteraction]; a host overrides the step it handles.
 */
interface MapInteractionHost {
    fun onTouchIntercepted(event: MotionEvent) = onMapTouch(event)

    fun onMapTouch(event: MotionEvent?) = onChangeMapAfterUserInteraction(event)

    fun onChangeMapAfterUserInteraction(motionEvent: MotionEvent?) {}

    /** The zoom levels the host prefers for its map, most detailed first. */
    fun getPreferredZoomLevels(): List<Int> = emptyList()
}
