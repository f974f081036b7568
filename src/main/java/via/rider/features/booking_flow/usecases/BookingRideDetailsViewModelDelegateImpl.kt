/*
 * Loads the details step into a state flow as a Result and then applies the rider's note and
 * travel-reason edits on top of it. The loaded value is also kept aside, so reset can discard
 * edits without reloading. Clear drops both and returns the flow to null, the not-loaded state.
 */
package via.rider.features.booking_flow.usecases

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import via.rider.components.details.BookingDetailsRepository
import via.rider.features.booking_flow.entities.BookingRideDetails
import via.rider.frontend.entity.ride.TravelReasonDetails
import via.rider.model.getAddressName
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.NotesRepository
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection

/**
 * The details step: notes for pickup and dropoff (when the toggle is on) and the travel reason
 * (when the server offers reasons). Starts from the notes kept in the legacy repository.
 */
class BookingRideDetailsViewModelDelegateImpl(
    private val featureTogglesRepository: LocalFeatureToggleRepository,
    private val bookingDetailsRepository: BookingDetailsRepository,
    private val notesRepository: NotesRepository,
    private val originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository,
) : RideDetailsSelectDelegate {

    /**
     * Null means not loaded; otherwise the Result wraps either the details or the exception thrown
     * while building them.
     */
    private val state = MutableStateFlow<Result<BookingRideDetails>?>(null)

    /** The details as loaded, before the rider's edits; [reset] returns to them. */
    private var initialDetails: BookingRideDetails? = null

    override fun observeRideDetails(): Flow<Result<BookingRideDetails>?> = state

    /**
     * Any exception from the toggles, the travel-reason fetch or the location lookups is caught by
     * runCatching and stored as a failure. In that case initialDetails keeps its previous value,
     * because also runs only on success.
     */
    override suspend fun initStep(step: BookingFlowStep.Details) {
        state.value = runCatching {
            val travelReasons = if (featureTogglesRepository.isShowTravelReasonPopup()) {
                bookingDetailsRepository.getTravelReasons()
            } else {
                null
            }
            BookingRideDetails(
                showLocationComments = featureTogglesRepository.isPickupAndDropoffNotesEnabled(),
                travelReasonDetails = travelReasons,
                originName = originDestinationUserSelectionRepository.getOriginSelection().displayName(),
                notesPickup = notesRepository.getPickupNotes(),
                destinationName = originDestinationUserSelectionRepository.getDestinationSelection().displayName(),
                notesDropoff = notesRepository.getDropoffNotes(),
            ).also { initialDetails = it }
        }
    }

    override suspend fun setNotesPickup(notesPickup: String) = edit { it.copy(notesPickup = notesPickup) }

    override suspend fun setNotesDropoff(notesDropoff: String) = edit { it.copy(notesDropoff = notesDropoff) }

    override suspend fun setTravelReason(travelReason: TravelReasonDetails?) = edit { it.copy(selectedTravelReason = travelReason) }

    /**
     * Before any load, or after a failed first load, initialDetails is null, so reset puts the
     * flow back to null rather than keeping the failure.
     */
    override fun reset() {
        state.value = initialDetails?.let { Result.success(it) }
    }

    override fun clear() {
        initialDetails = null
        state.value = null
    }

    /** Edits apply to loaded details only; a failed or missing load stays as it is. */
    private fun edit(change: (BookingRideDetails) -> BookingRideDetails) {
        // Example: a state holding a failure stays that failure and a null state stays null; only
        // a success is passed through change and rewrapped.
        state.update { result -> result?.getOrNull()?.let { Result.success(change(it)) } ?: result }
    }

    /**
     * A missing selection or a missing address yields an empty name rather than null.
     */
    private fun UserLocationSelection?.displayName(): String =
        this?.address?.getAddressName(locationType).orEmpty()
}
