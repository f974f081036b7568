package via.rider.util

import via.rider.infra.frontend.error.APIError

/** A city-configuration listener that routes a failed rider-configuration request to [onError]. */
interface ApiErrorListener : CitySynchronizer.CityConfigurationListener {
    fun onError(apiError: APIError) {}

    override fun onRiderConfigurationError(error: APIError) = onError(error)
}
