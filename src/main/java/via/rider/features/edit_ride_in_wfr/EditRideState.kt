/*
 * Lists the states of editing a ride as singleton objects, plus one Error case whose message
 * defaults to null when none is given.
 */
package via.rider.features.edit_ride_in_wfr

sealed class EditRideState {
    object IdleState : EditRideState()
    object LoadingState : EditRideState()
    object SuccessState : EditRideState()
    object DismissedState : EditRideState()
    object CancelledState : EditRideState()

    data class Error(
        val errorMessage: String? = null
    ) : EditRideState()

    object SubmittingState : EditRideState()
    object SavedState : EditRideState()
    object ClosedState : EditRideState()
}
