/*
 * Carries whether the proposal view is visible, as one flag.
 */
package via.rider.eventbus.event

data class ProposalVisibilityEvent(val isVisible: Boolean)
