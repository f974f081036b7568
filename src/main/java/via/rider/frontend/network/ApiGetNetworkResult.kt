package via.rider.frontend.network

/**
 * A GET call's result together with whether it came from the network or the cache.
 */
data class ApiGetNetworkResult<T>(val result: NetworkResult<T?>, val fromCache: Boolean = false)
