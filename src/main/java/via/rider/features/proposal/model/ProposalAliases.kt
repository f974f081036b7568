/*
 * Shorter names for three proposal model types; each alias is the same type as the one it names.
 */
package via.rider.features.proposal.model

typealias ProposalPassenger = ProposalPassengerModel
typealias ProposalSchedule = ProposalScheduleModel
typealias ProposalListSection = ProposalListSectionUIModel
