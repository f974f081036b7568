/*
 * Gives code outside Hilt-injected classes a way to reach the singleton
 * ProposalFlowHelperRepository. The interface is installed in SingletonComponent, and its
 * companion resolves it from a Context; createFor and factory both lead back to repositoryFor.
 */
package via.rider.features.extra_passengers.di.module

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.rider.ViaRiderApplication
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository

/**
 * Hilt entry point for accessing proposal flow repository dependencies.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface ProposalFlowHelperEntryPoint {
    
    fun provideRepository(): ProposalFlowHelperRepository
    
    companion object ExtraPassengersModuleAccessor {
        
        /**
         * With no argument, the context defaults to the ViaRiderApplication instance, and the
         * entry point is looked up again on every call.
         */
        @JvmStatic
        fun repositoryFor(context: Context = ViaRiderApplication.getInstance()): ProposalFlowHelperRepository {
            return EntryPoints.get(
                context,
                ProposalFlowHelperEntryPoint::class.java
            ).provideRepository()
        }

        @JvmStatic
        fun createFor(context: Context): ProposalFlowHelperRepository = repositoryFor(context)

        /**
         * Returns the companion itself, giving Java callers a static handle to these methods.
         */
        @JvmStatic
        val factory: ExtraPassengersModuleAccessor
            get() = this
    }
}
