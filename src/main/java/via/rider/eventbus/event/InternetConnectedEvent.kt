/*
 * A marker event with no fields; it holds no connection details.
 */
package via.rider.eventbus.event

class InternetConnectedEvent
