package via.rider.util

import via.rider.ViaRiderApplication
import via.rider.features.extra_passengers.di.module.ProposalFlowHelperModule

/**
 * Forgets what the signed-in rider's session left in memory (the booking flow in progress and the
 * address search being typed), so the next rider on this device starts clean. Called when the
 * rider confirms logging out, before the account itself is logged out.
 */
class UserSessionHelper private constructor() {

    fun clear() {
        ProposalFlowHelperModule.provideProposalFlowHelperRepository(ViaRiderApplication.getInstance()).resetFlow()
        AutocompleteSession.getInstance().reset()
    }

    companion object {
        private val instance = UserSessionHelper()

        @JvmStatic
        fun getInstance(): UserSessionHelper = instance
    }
}
