package via.rider.interfaces.controller

import via.rider.frontend.response.CancelRideResponse
import via.rider.infra.frontend.error.APIError

/** A controller of the booking flow, told how a ride cancellation ended. */
interface BookRideFlowListener {
    fun notifyRideCancelled(cancelRideResponse: CancelRideResponse) = onCancelRideSuccess(cancelRideResponse)

    fun onRideFailure(apiError: APIError) = onCancelRideError(apiError)

    fun onCancelRideSuccess(response: CancelRideResponse) {}

    fun onCancelRideError(apiError: APIError) {}
}
