/*
 * Declared as an object, so every post shares one instance.
 */
package via.rider.eventbus.event

object ContactDriverEvent
