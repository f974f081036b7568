package via.rider.features.service_area.repo.manual_selection

import android.app.Application
import via.rider.AppComponent
import via.rider.frontend.network.LegacyNetworkingDI
import via.rider.util.ClientUtil

/**
 * Holds the one manual-selection whitelists repository of the app, so its cached answer is shared
 * by every caller.
 */
object ManualSelectionOptionsRepositoryProvider {
    @Volatile
    private var instance: ManualSelectionWhitelistsRepository? = null

    @JvmStatic
    fun getInstance(application: Application): ManualSelectionWhitelistsRepository =
        instance ?: synchronized(this) {
            instance ?: ManualSelectionWhitelistsRepository(
                ManualSelectionWhitelistsLocalRepository(application),
                LegacyNetworkingDI(AppComponent.getInstance().getAccountRepository(), ClientUtil(application)),
            ).also { instance = it }
        }
}
