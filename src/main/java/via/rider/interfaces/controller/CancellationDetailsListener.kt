package via.rider.interfaces.controller

import via.rider.frontend.response.GetCancellationDetailsResponse
import via.rider.infra.frontend.error.APIError

/** A controller told the cancellation details (fee, reasons) of the ride, or why they could not be loaded. */
interface CancellationDetailsListener {
    fun onCancellationDetails(response: GetCancellationDetailsResponse) = onCancellationDetailsSuccess(response)

    fun onCancellationError(apiError: APIError) = onCancellationDetailsError(apiError)

    fun onCancellationDetailsSuccess(response: GetCancellationDetailsResponse) {}

    fun onCancellationDetailsError(apiError: APIError) {}
}
