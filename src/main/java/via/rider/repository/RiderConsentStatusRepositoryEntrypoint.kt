package via.rider.repository

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import via.rider.ViaRiderApplication

/**
 * Entry point interface for accessing the [RiderConsentStatusRepository].
 *
 * This Dagger Hilt entrypoint allows retrieving a [RiderConsentStatusRepository] instance
 * at runtime, typically used when no DI is possible by normal means.
 *
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface RiderConsentStatusRepositoryEntrypoint {
    /**
     * Hilt generates this accessor on the singleton component. The companion's get reads it.
     */
    val riderConsentStatusRepository: RiderConsentStatusRepository

    companion object {

        /**
         * Retrieves a [RiderConsentStatusRepository] from the Hilt application graph.
         *
         * @param context Optional context. If not provided, [ViaRiderApplication.getInstance] is used.
         * @return An instance of [RiderConsentStatusRepository].
         */
        @JvmStatic
        @JvmOverloads
        fun get(context: Context = ViaRiderApplication.getInstance()): RiderConsentStatusRepository = EntryPoints.get(
            context,
            RiderConsentStatusRepositoryEntrypoint::class.java,
        ).riderConsentStatusRepository
    }
}
