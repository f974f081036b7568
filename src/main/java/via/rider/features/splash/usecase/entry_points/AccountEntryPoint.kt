/*
 * Gives non-injected callers, such as GetAccountWorker, the account fetch-and-cache use case from
 * the application Hilt component. The context defaults to the application singleton.
 */
package via.rider.features.splash.usecase.entry_points

import android.content.Context
import via.rider.ViaRiderApplication
import via.rider.features.splash.usecase.GetAndCacheAccountUseCase

interface AccountEntryPoint {
    fun getAccountUseCase(): GetAndCacheAccountUseCase

    companion object {
        fun resolve(
            context: Context = ViaRiderApplication.getInstance()
        ): AccountEntryPoint = dagger.hilt.android.EntryPointAccessors.fromApplication(context, AccountEntryPoint::class.java)
    }
}
