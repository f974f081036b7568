/*
 * Gives Java-callable access to the proposal-flow helper repository through the same entry point
 * as ExtraPassengersModule.
 */
package via.rider.features.extra_passengers.di.module

import android.content.Context
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository

object ProposalFlowHelperModule {
    /**
     * Delegates to ProposalFlowHelperEntryPoint.repositoryFor.
     */
    @JvmStatic
    fun provideProposalFlowHelperRepository(context: Context): ProposalFlowHelperRepository =
        ProposalFlowHelperEntryPoint.repositoryFor(context)
}
