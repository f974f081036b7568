/*
 * Lets callers outside injection, including Java through the static companion methods, get the
 * cache by looking this interface up on an application context. getInstance just delegates to
 * getCache.
 */
package via.rider.features.splash.usecase.cache

import android.content.Context

/**
 * Hilt entry point that provides the RiderConfigurationCache.
 */
fun interface SplashCacheEntryPoint {
    fun getCache(): RiderConfigurationCache

    companion object {
        @JvmStatic
        fun getCache(appContext: Context): RiderConfigurationCache =
            dagger.hilt.EntryPoints.get(appContext, SplashCacheEntryPoint::class.java).getCache()

        @JvmStatic
        fun getInstance(appContext: Context): RiderConfigurationCache = getCache(appContext)
    }
}
