/*
 * An enum used directly as an event: change started, change finished, or marker clicked.
 */
package via.rider.eventbus.event

enum class CameraStateEvent {
    CHANGE_STARTED,
    CHANGE_FINISHED,
    MARKER_CLICKED
}
