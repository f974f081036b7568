package via.rider.features.proposal.di

import android.content.Context
import dagger.hilt.EntryPoints
import via.rider.ViaRiderApplication
import via.rider.features.proposal.mapper.ProposalMapper
import via.rider.features.proposal_terms_and_conditions.usecase.ProposalAgreementCheckUseCase
import via.rider.viewmodel.ProposalFlowsHandler

/**
 * Hilt entry point giving access to proposal flows, terms-and-conditions checks
 * and the proposal mapper from places that cannot use constructor injection.
 */
interface ProposalFlowsEntryPoint {
    fun getFlowsHandler(): ProposalFlowsHandler
    fun getTermsAndConditionsUseCase(): ProposalAgreementCheckUseCase
    fun getProposalMapper(): ProposalMapper

    companion object {
        @JvmStatic
        fun getEntryPoint(context: Context = ViaRiderApplication.getInstance()): ProposalFlowsEntryPoint {
            return EntryPoints.get(
                context,
                ProposalFlowsEntryPoint::class.java
            )
        }

        @JvmStatic
        fun getInstance(): ProposalFlowsEntryPoint = getEntryPoint()
    }
}
