package via.rider.features.city.usecase

import via.rider.frontend.network.NetworkResult

/** The response of a successful call; a failed call throws its exception. */
internal fun <T> NetworkResult<T>.getResult(): T =
    when (this) {
        is NetworkResult.Success -> response
        is NetworkResult.Failure -> throw exception ?: IllegalStateException("Request failed without an exception")
    }
