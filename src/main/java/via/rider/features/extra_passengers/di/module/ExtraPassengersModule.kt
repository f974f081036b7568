/*
 * Gives Java-callable access to the proposal-flow helper repository. Both functions resolve it
 * through ProposalFlowHelperEntryPoint.repositoryFor.
 */
package via.rider.features.extra_passengers.di.module

import android.content.Context
import via.rider.ViaRiderApplication
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository

/** The singleton proposal-flow helper, which also tracks the extra-passengers step. */
object ExtraPassengersModule {
    /**
     * Uses the application instance, so callers that have no Context can reach the repository.
     */
    @JvmStatic
    fun getInstance(): ProposalFlowHelperRepository = getProposalFlowHelperRepository(ViaRiderApplication.getInstance())

    /**
     * Java callers can call this without INSTANCE.
     */
    @JvmStatic
    fun getProposalFlowHelperRepository(context: Context): ProposalFlowHelperRepository =
        ProposalFlowHelperEntryPoint.repositoryFor(context)
}
