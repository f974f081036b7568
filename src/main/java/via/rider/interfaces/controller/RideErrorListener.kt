package via.rider.interfaces.controller

import via.rider.infra.frontend.error.APIError

/** A controller told when a ride request failed. */
interface RideErrorListener {
    fun onRideError(apiError: APIError)
}
