package via.rider.features.zoom_button.events

/** Posted on the event bus when the user changes what the map is zoomed on. */
class ZoomChangedEvent
