package via.rider.interfaces

import via.rider.frontend.response.GetShareConfigurationsResponse

/** Receives the share configurations, or the error that stopped them loading. */
interface ShareCallback {
    fun onSuccess(response: GetShareConfigurationsResponse)

    fun onError(throwable: Throwable)
}
