package via.rider.features.proposal.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import via.rider.viewmodel.ProposalFlowsHandler

/**
 * Proposal flow bindings. One [ProposalFlowsHandler] is shared by the proposal and preschedule
 * view models, so an error or loading event raised by one reaches the collectors of the other.
 */
@Module
@InstallIn(SingletonComponent::class)
object ProposalModule {
    @Provides
    @Singleton
    fun provideProposalFlowsHandler(): ProposalFlowsHandler = ProposalFlowsHandler()
}
