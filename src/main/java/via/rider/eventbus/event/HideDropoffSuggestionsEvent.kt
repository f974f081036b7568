/*
 * A marker event with no fields; instances hold no data and compare by identity.
 */
package via.rider.eventbus.event

class HideDropoffSuggestionsEvent
