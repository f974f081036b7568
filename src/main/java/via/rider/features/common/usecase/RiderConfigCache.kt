/*
 * Keeps only the latest configuration response with its key; each store replaces it, and load
 * returns it only for an equal key.
 */
package via.rider.features.common.usecase

import via.rider.frontend.response.GetRiderConfigurationResponse

internal class RiderConfigCache {
    private var cached: Pair<LastFetchedRemoteConfigKey?, GetRiderConfigurationResponse?> = null to null

    fun store(key: LastFetchedRemoteConfigKey, response: GetRiderConfigurationResponse?) {
        cached = key to response
    }

    fun load(key: LastFetchedRemoteConfigKey): GetRiderConfigurationResponse? {
        val (cachedKey, response) = cached
        // Before any store the key is null, so this yields null.
        return if (cachedKey == key) response else null
    }
}
