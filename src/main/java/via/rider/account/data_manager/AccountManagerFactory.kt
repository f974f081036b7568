/*
 * Hilt entry point that lets code without injection get the AccountManager binding from the
 * singleton component. createAccountManager uses the application instance as its context by
 * default, so it relies on ViaRiderApplication.getInstance() being available.
 */
package via.rider.account.data_manager

import android.content.Context

import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import via.rider.ViaRiderApplication

@EntryPoint
@InstallIn(SingletonComponent::class)
internal interface AccountManagerFactory {

    fun getAccountManager(): AccountManager

    companion object {

        @JvmStatic
        fun createAccountManager(
            context: Context = ViaRiderApplication.getInstance()
        ): AccountManager {
            return EntryPoints.get(context, AccountManagerFactory::class.java).getAccountManager()
        }
    }
}
