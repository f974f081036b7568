package via.rider.features.delete_account.repository

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.rider.ViaRiderApplication

/**
 * Lets code that is not injected, such as static getInstance callers, get the repository from the
 * singleton graph.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface DeleteAccountRepositoryEntrypoint {

    /**
     * Get the DeleteAccountRepository instance provided by Hilt
     *
     * @return The DeleteAccountRepository instance
     */
    fun getRepository(): DeleteAccountRepository

    companion object {
        /**
         * Get the DeleteAccountRepository instance using the provided context
         *
         * @param context The context to get the application context from (defaults to ViaRiderApplication context)
         * @return The DeleteAccountRepository instance
         */
        @JvmStatic
        fun getRepository(context: Context = ViaRiderApplication.getInstance()): DeleteAccountRepository {
            // Resolves this interface from the component held by the given context. Because it is
            // installed in SingletonComponent, the repository comes from the application-wide
            // component.
            return EntryPoints.get(
                context,
                DeleteAccountRepositoryEntrypoint::class.java
            ).getRepository()
        }
    }
}
