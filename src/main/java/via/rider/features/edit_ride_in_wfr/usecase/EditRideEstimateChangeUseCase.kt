/*
 * Turns a rider's passenger and luggage selections into one edit request for a ride, sends it to
 * the estimate-change endpoint, and returns the priced estimate or a failure. The flow matches the
 * confirm use case: selections are flattened outside runCatching, and the spec and request are
 * built and sent inside it. A thrown exception becomes Failure carrying the exception's message. A
 * response not marked successful becomes Failure with no message. A successful response is copied
 * into EditRideEstimateData.
 */
package via.rider.features.edit_ride_in_wfr.usecase

import javax.inject.Inject
import via.rider.features.edit_ride_in_wfr.model.EditRideEstimateData
import via.rider.features.edit_ride_in_wfr.network.EditRideApi
import via.rider.features.edit_ride_in_wfr.network.EditRideRequest
import via.rider.features.edit_ride_in_wfr.network.EditRideSpec
import via.rider.features.edit_ride_in_wfr.network.PassengersAndLuggageSpec
import via.rider.features.passengers_and_luggage.model.LuggageOptionSelection
import via.rider.features.passengers_and_luggage.model.PassengerOptionSelection
import via.rider.features.passengers_and_luggage.network.OptionSelectionRequest

/**
 * Handles Estimate Change for Edit Ride in WFR. Sends updated passengers & luggage and returns estimate data on success.
 */
class EditRideEstimateChangeUseCase @Inject constructor(
    private val editRideApi: EditRideApi
) {

    sealed class EstimateResult {
        data class Success(val estimateData: EditRideEstimateData) : EstimateResult()
        /**
         * message is null both when the server reports failure and when the thrown exception has
         * no message.
         */
        data class Failure(val message: String? = null) : EstimateResult()
    }

    suspend fun editRideEstimate(
        rideId: Long,
        passengerOptionSelections: List<PassengerOptionSelection>,
        luggageOptionSelections: List<LuggageOptionSelection>?,
        rideSubservice: String?
    ): EstimateResult {
        // This is built outside runCatching, so an exception raised while mapping selections
        // propagates to the caller instead of becoming Failure.
        val passengersAndLuggageSpec = PassengersAndLuggageSpec(
            plusOneTypes = toOptionSelectionRequests(passengerOptionSelections, luggageOptionSelections)
        )
        return runCatching {
            val editRideSpec = EditRideSpec(
                rideId = rideId,
                passengersAndLuggageSpec = passengersAndLuggageSpec
            )
            val editRideRequest = EditRideRequest(
                rideId = rideId,
                editRideSpec = editRideSpec,
                rideSubservices = rideSubservice?.let { listOf(it) }
            )
            // An exception here reaches getOrElse, whose return leaves editRideEstimate at once,
            // so the let block only handles a received response.
            editRideApi.editRideEstimateChange(editRideRequest)
        }.getOrElse { exception ->
            return EstimateResult.Failure(exception.message)
        }.let { response ->
            return if (response.success == true) {
                // Only success == true is required; possible is not checked here. Both prices are
                // passed through unchanged, and a null price string becomes an empty string.
                EstimateResult.Success(EditRideEstimateData(
                    originalPrice = response.originalPrice,
                    estimatedPrice = response.estimatedPrice,
                    estimatedPriceStringWithCurrency = response.estimatedPriceStr ?: ""
                ))
            } else {
                EstimateResult.Failure()
            }
        }
    }

    private fun toOptionSelectionRequests(
        passengerOptionSelections: List<PassengerOptionSelection>,
        luggageOptionSelections: List<LuggageOptionSelection>?
    ): List<OptionSelectionRequest> {
        // Passengers come first, then luggage; a null luggage list contributes nothing, so one
        // passenger and two luggage items give a three-item list in that order.
        val passengers = passengerOptionSelections.map { it.toNetworkRequest() }
        val luggage = luggageOptionSelections?.map { it.toNetworkRequest() } ?: emptyList()
        return passengers + luggage
    }
}
