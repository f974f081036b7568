/*
 * Carries one optional message string; null is allowed.
 */
package via.rider.eventbus.event

data class NoAvailableDriverEvent(val message: String?)
