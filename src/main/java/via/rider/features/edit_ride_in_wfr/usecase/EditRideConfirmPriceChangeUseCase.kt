/*
 * Turns a rider's passenger and luggage selections into one edit request for a ride, sends it to
 * the confirm-price-change endpoint, and reduces the outcome to one of three results. The
 * selections are flattened first. They are then wrapped in a spec and a request inside
 * runCatching. A thrown exception is sorted by its cause, while a returned response is judged on
 * its success and possible flags.
 */
package via.rider.features.edit_ride_in_wfr.usecase

import javax.inject.Inject
import via.rider.features.edit_ride_in_wfr.network.EditRideApi
import via.rider.features.edit_ride_in_wfr.network.EditRideRequest
import via.rider.features.edit_ride_in_wfr.network.EditRideSpec
import via.rider.features.edit_ride_in_wfr.network.PassengersAndLuggageSpec
import via.rider.features.passengers_and_luggage.model.LuggageOptionSelection
import via.rider.features.passengers_and_luggage.model.PassengerOptionSelection
import via.rider.features.passengers_and_luggage.network.OptionSelectionRequest
import via.rider.frontend.error.CantAssignError

/**
 * Handles Confirm Price Change for Edit Ride in WFR. Sends updated passengers & luggage and returns success, failure or CantAssign.
 */
class EditRideConfirmPriceChangeUseCase @Inject constructor(
    private val editRideApi: EditRideApi
) {

    /**
     * None of the three outcomes carries a payload; CantAssign is kept apart from Failure so
     * callers can handle an assignment refusal on its own.
     */
    sealed class ConfirmResult {
        data object Success : ConfirmResult()
        data object CantAssign : ConfirmResult()
        data object Failure : ConfirmResult()
    }

    suspend fun editRideConfirm(
        rideId: Long,
        passengerOptionSelections: List<PassengerOptionSelection>,
        luggageOptionSelections: List<LuggageOptionSelection>?,
        rideSubservice: String?
    ): ConfirmResult {
        // This is built outside runCatching, so an exception raised while mapping selections is
        // not caught here and reaches the caller.
        val passengersAndLuggageSpec = PassengersAndLuggageSpec(
            plusOneTypes = toOptionSelectionRequests(passengerOptionSelections, luggageOptionSelections)
        )
        return runCatching {
            val editRideSpec = EditRideSpec(
                rideId = rideId,
                passengersAndLuggageSpec = passengersAndLuggageSpec
            )
            // rideSubservices is null when no subservice is given, otherwise a one-element list.
            val editRideRequest = EditRideRequest(
                rideId = rideId,
                editRideSpec = editRideSpec,
                rideSubservices = rideSubservice?.let { listOf(it) }
            )
            // Any exception here goes to getOrElse, whose return exits editRideConfirm directly,
            // so the let block below only ever sees a response that arrived.
            editRideApi.editRideConfirmPriceChange(editRideRequest)
        }.getOrElse { exception ->
            return if (exception.cause is CantAssignError) {
                // Only the exception's cause is checked; any other exception, including one whose
                // own type is CantAssignError, yields Failure.
                ConfirmResult.CantAssign
            } else {
                ConfirmResult.Failure
            }
        }.let { response ->
            return if (response.success == true && response.possible != false) {
                // success must be exactly true, while possible fails the check only when it is
                // false: success=true with possible=null gives Success, success=null gives
                // Failure.
                ConfirmResult.Success
            } else {
                ConfirmResult.Failure
            }
        }
    }

    private fun toOptionSelectionRequests(
        passengerOptionSelections: List<PassengerOptionSelection>,
        luggageOptionSelections: List<LuggageOptionSelection>?
    ): List<OptionSelectionRequest> {
        // Passengers come first, then luggage; a null luggage list adds nothing, so two passengers
        // with null luggage give a two-item list.
        val passengers = passengerOptionSelections.map { it.toNetworkRequest() }
        val luggage = luggageOptionSelections?.map { it.toNetworkRequest() } ?: emptyList()
        return passengers + luggage
    }
}
