/*
 * Fetches LocalRiderConfigurationRepository from the application's Hilt graph through EntryPoints
 * for classes that Hilt does not inject. When no Context is passed, it uses the application
 * instance.
 */
package via.rider.repository

import android.content.Context
import dagger.hilt.EntryPoints
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import via.rider.ViaRiderApplication

interface LocalRiderConfigurationRepositoryEntrypoint {
    val localRiderConfigurationRepository: LocalRiderConfigurationRepository

    companion object {
        @JvmStatic
        @JvmOverloads
        fun get(context: Context = ViaRiderApplication.getInstance()): LocalRiderConfigurationRepository = EntryPoints
            .get(
                context,
                LocalRiderConfigurationRepositoryEntrypoint::class.java,
            ).localRiderConfigurationRepository
    }
}
