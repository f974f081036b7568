/*
 * Effects meant to be handled once: open a deep link URL or show an error dialog.
 */
package via.rider.features.proposal.model

/**
 * One-off proposal side effects.
 */
public sealed class ProposalEffect {
    public data class OpenDeepLink(public val deepLinkUrl: String) : ProposalEffect()
    public data object ShowErrorDialog : ProposalEffect()
}
