/*
 * Backs a timeslot picker. It publishes picker state through LiveData and loads each timeslot
 * method's timeslots into the legacy prescheduling repository's response map. From the selected
 * method's response and the cached schedule's start time, it works out whether recurring rides are
 * available. On confirm, it commits the selection and the schedule. onScheduleChanged reads the
 * map that loadTimeslots fills, so until a load has stored the selected method's response it
 * returns without posting.
 */
package via.rider.features.timeslots.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import hinwech.neumunster.R
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.joda.time.Instant
import via.rider.components.timepicker.timeslots.RideSchedule
import via.rider.features.common.use_case.GetCityIdFromLocationUseCase
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository
import via.rider.features.timeslots.model.TimeslotsPickerEvent
import via.rider.features.timeslots.model.TimeslotsPickerLoaded
import via.rider.features.timeslots.model.TimeslotsPickerState
import via.rider.features.timeslots.repo.TimeslotMethodsRepository
import via.rider.features.timeslots.repo.TimeslotsRepository
import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.repository.RideScheduleRepository
import via.rider.statemachine.TripStateMachine
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository
import via.statemachine.utils.ActionCallback

@HiltViewModel
class PrescheduleTimeslotsViewModel @Inject constructor(
    private val resources: Resources,
    private val timeslotsRepository: TimeslotsRepository,
    private val timeslotsMethodsRepository: TimeslotMethodsRepository,
    private val legacyTimeslotsRepository: PreschedulingTimeslotsRepository,
    private val rideScheduleRepository: RideScheduleRepository,
    private val getCityIdFromLocation: GetCityIdFromLocationUseCase,
    private val proposalFlowHelperRepository: ProposalFlowHelperRepository,
    private val originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository,
    private val localFeatureToggleRepository: LocalFeatureToggleRepository
) : ViewModel() {

    /**
     * Timeslots picker view state
     */
    private val pickerStateLiveData = MutableLiveData<TimeslotsPickerState>()

    /**
     * Observers of pickerState get a value only when it differs (by equals) from the previous one;
     * isLoadedLiveData maps the raw source, so it still emits on repeated values.
     */
    private val distinctPickerState = pickerStateLiveData.distinctUntilChanged()

    val isLoadedLiveData = pickerStateLiveData.map { isLoadedState(it) }

    private val _recurringState = MutableStateFlow(false)

    private val recurringState: StateFlow<Boolean> = _recurringState

    /** The trip schedule containing selected pickup time and date */
    var cachedRideSchedule: RideSchedule? = null
        get() {
            // Whenever the field is null, the getter reloads the schedule from the repository, so
            // after confirmSelection clears it the next read returns the saved schedule.
            if (field == null) {
                field = rideScheduleRepository.rideSchedule
            }
            return field
        }

    /** Selected timeslotMethod id or proposalId */
    val selectedMethod: String?
        get() =
            proposalFlowHelperRepository.proposalId ?: legacyTimeslotsRepository.getSelectedTimeslotMethod()

    val pickerState: LiveData<TimeslotsPickerState>
        get() = distinctPickerState

    private val tripStateMachine = TripStateMachine.instance

    fun updateSelectedMethod(id: String?) {
        // Only the proposal id changes here; because selectedMethod prefers proposalId over the
        // legacy selection, the new id is read back at once, but the legacy repository keeps its
        // value until confirmSelection.
        proposalFlowHelperRepository.proposalId = id
    }

    fun postPickerState(timeslotsPickerState: TimeslotsPickerState) {
        // postValue allows calls from any thread; if several posts happen before the main thread
        // runs, observers see only the last one.
        pickerStateLiveData.postValue(timeslotsPickerState)
    }

    private fun formatRecurringSubtitle(recurringAllowed: Boolean, daysAhead: Int): String {
        // An empty subtitle is returned when recurring is allowed; otherwise daysAhead, for
        // example 14, is substituted into the blocked-recurring message.
        return if (recurringAllowed) {
            ""
        } else {
            val daysAheadFormatted =
                String.format(resources.getString(R.string.scheduler_subtitle_recurring_ride_blocked), daysAhead)
            daysAheadFormatted
        }
    }

    fun onScheduleChanged() = viewModelScope.launch {
        /*
         * Checks whether the selected start time lies further ahead
         * than the number of days that blocks recurring rides
         * and posts the result to the picker state
         */

        val selectedTimeslotMethod =
            legacyTimeslotsRepository.getResponseMap()[selectedMethod] as PrescheduledTimeslotsResponse?
        val howManyDaysAhead = selectedTimeslotMethod?.daysAheadToPreventRecurringRides ?: return@launch

        // A missing response or a missing days value has already ended the coroutine, and a value
        // of zero or less skips the check, so no state is posted in either case.
        if (howManyDaysAhead > 0) {
            // Nothing is posted when there is no schedule or the schedule has no start time.
            cachedRideSchedule?.let { rideSchedule ->
                val isRecurringRidesAvailable =
                    rideSchedule.startTime?.let {
                        // The cutoff is now plus whole days in milliseconds; for example, 3 days
                        // adds 259,200,000 ms, and the result is true only for start times after
                        // that instant.
                        val daysAhead = Instant.now().millis + (howManyDaysAhead * 24L * 60L * 60L * 1000L)
                        it.after(Date(daysAhead))
                    } ?: return@let
                pickerStateLiveData.postValue(
                    TimeslotsPickerEvent.RecurringAvailability(
                        isRecurringRidesAvailable,
                        formatRecurringSubtitle(isRecurringRidesAvailable, howManyDaysAhead)
                    )
                )
            }
        }
    }

    /**
     * Fetches the timeslots of each timeslot method the city offers for the chosen pickup and drop-off into the
     * prescheduling repository, which the picker shows, then tells [onLoaded] whether there are any.
     */
    fun loadTimeslots(onLoaded: ActionCallback<Boolean>) = viewModelScope.launch {
        val pickUp = originDestinationUserSelectionRepository.getOriginSelection()?.latLng
        val dropOff = originDestinationUserSelectionRepository.getDestinationSelection()?.latLng
        // Any exception from resolving the city or fetching is caught and dropped, and entries
        // stored before it stay in the map.
        runCatching {
            // When no city is found nothing is fetched, and the map keeps entries from earlier
            // loads.
            val cityId = getCityIdFromLocation(pickUp) ?: return@runCatching
            // Methods are fetched one after another in the fixed order, and each result replaces
            // that method's previous entry.
            legacyTimeslotsRepository.supportedTimeSlotsFixedOrder.forEach { method ->
                legacyTimeslotsRepository.responseMap[method] = timeslotsRepository.getTimeslots(cityId, pickUp, dropOff, method)
            }
        }
        // This reports whether the map holds any entry at all, including entries from earlier
        // loads, not whether this call fetched something.
        onLoaded.call(legacyTimeslotsRepository.responseMap.isNotEmpty())
    }

    private fun isLoadedState(timeslotsPickerState: TimeslotsPickerState): Boolean {
        return timeslotsPickerState is TimeslotsPickerLoaded
    }

    /**
     * Should be confirmed with user, otherwise the data
     * will not be saved
     */
    fun confirmSelection() {
        // selectedMethod already prefers proposalId, so this write changes nothing when an id is
        // set; the legacy selection then takes the proposal id, or keeps its own value if none is
        // set.
        proposalFlowHelperRepository.proposalId = selectedMethod
        legacyTimeslotsRepository.setSelectedTimeslotMethod(selectedMethod)
        cachedRideSchedule?.let {
            rideScheduleRepository.save(it)
        }
        proposalFlowHelperRepository.passengersConfirmed = true
        // Clearing the field makes the next read reload the schedule just saved to the repository.
        cachedRideSchedule = null
    }
}
