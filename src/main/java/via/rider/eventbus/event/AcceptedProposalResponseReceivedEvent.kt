/*
 * A marker event with no fields; as a plain class, its instances compare by identity.
 */
package via.rider.eventbus.event

class AcceptedProposalResponseReceivedEvent
