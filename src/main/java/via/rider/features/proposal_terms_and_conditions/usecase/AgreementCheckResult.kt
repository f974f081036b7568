/*
 * Models the two outcomes of a proposal agreement check: nothing to show, or an agreement the
 * rider must accept, with its display model.
 */
package via.rider.features.proposal_terms_and_conditions.usecase

import via.rider.features.proposal_terms_and_conditions.model.ProposalTermsAndConditionsModel

sealed class AgreementCheckResult {
    object NoAgreementRequired : AgreementCheckResult()
    data class AgreementRequired(
        val proposalTermsAndConditionsModel: ProposalTermsAndConditionsModel
    ) : AgreementCheckResult()
}
