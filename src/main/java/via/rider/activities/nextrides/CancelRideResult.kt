/*
 * Immutable outcome of a cancel request, with an optional APIError.
 */
package via.rider.activities.nextrides

import via.rider.infra.frontend.error.APIError

data class CancelRideResult(
    val cancelled: Boolean,
    val rideId: Long,
    val seriesId: Long,
    val cancelAll: Boolean,
    val error: APIError?
)
