/*
 * A marker event with no fields; each instance is distinct under identity equality.
 */
package via.rider.eventbus.event

class CameraStopEvent
