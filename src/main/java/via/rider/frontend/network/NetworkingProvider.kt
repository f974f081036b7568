/*
 * Exposes a Hilt entry point on the singleton component so code outside injection can obtain
 * LegacyNetworkingDI from an application Context.
 */
package via.rider.frontend.network

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.rider.ViaRiderApplication

@InstallIn(value = [SingletonComponent::class])
@EntryPoint
interface NetworkingProvider {
    fun legacyNetworkingDI(): LegacyNetworkingDI

    companion object {
        @JvmStatic
        fun get(appContext: Context = ViaRiderApplication.getInstance()): LegacyNetworkingDI {
            // Each call looks the entry point up again; nothing is cached here.
            return EntryPoints.get(appContext, NetworkingProvider::class.java)
                .legacyNetworkingDI()
        }
    }
}
