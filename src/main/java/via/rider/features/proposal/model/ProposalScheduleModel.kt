/*
 * Schedule display state, where compactText falls back to the full text when not given.
 */
package via.rider.features.proposal.model

data class ProposalScheduleModel(
    val text: String,
    val isSchedulingEnabled: Boolean,
    val isScheduledForNow: Boolean,
    val isSelected: Boolean,
    val compactText: String = text,
)
