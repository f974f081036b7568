package via.rider.features.city

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.rider.ViaRiderApplication

/**
 * Hilt entry point for obtaining the [CityManager] instance.
 *
 * The companion offers static access for code that is not part of the dependency graph.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface CityManagerProvider {
    /**
     * Provides access to the [CityManager] instance.
     *
     * @return The [CityManager] instance
     */
    fun cityManager(): CityManager

    /**
     * get() always resolves through ViaRiderApplication.getInstance(), so it needs that instance
     * to exist. resolve accepts another context for the entry point lookup.
     */
    companion object {
        /** Convenience method for static access using the application context */
        @JvmStatic
        fun get(): CityManager = resolve()

        /**
         * Resolves CityManager through Hilt's entry point for the given context.
         */
        @JvmStatic
        fun resolve(context: Context = ViaRiderApplication.getInstance()): CityManager =
            EntryPoints.get(
                context.applicationContext,
                CityManagerProvider::class.java,
            ).cityManager()

        @JvmStatic
        fun getCityManager(): CityManager = resolve()

        @JvmStatic
        fun getInstance(): CityManager = resolve()

        @JvmStatic
        fun resolveCityManager(): CityManager = resolve()
    }
}
