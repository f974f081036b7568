/*
 * A marker event with no fields; it carries no error cause or message.
 */
package via.rider.eventbus.event

class GenericErrorEvent
