/*
 * Keeps the passenger and luggage selection in one MutableStateFlow, loads it through
 * GetPassengersAndLuggageUseCase and rewrites it immutably on each counter change. Every
 * successful change goes through updateSelection, which also pushes the new total passenger count
 * to HomePassengersChipRepository so the home chip stays in step with the flow. Analytics events
 * are built from whatever successful selection the flow holds at call time. A one-slot cache lets
 * a caller snapshot the state with saveStateToCache and roll back with restoreStateFromCache.
 * Change callbacks have no effect until loadInitialState has stored a successful result.
 */
package via.rider.features.passengers_and_luggage

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.yield
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.analytics.AnalyticsEventFactory
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.enums.EventTypeProperty
import via.rider.analytics.logs.trip.PassengerTypeNumberEventAction
import via.rider.analytics.logs.trip.TripAnalyticsEvent
import via.rider.components.components.homescreen_passengers.HomePassengersChipRepository
import via.rider.features.deeplinks.repository.DeeplinkRepository
import via.rider.features.extra_passengers.analytics.PassengerCountChangedEvent
import via.rider.features.extra_passengers.analytics.PassengerCountChangedSource
import via.rider.features.passengers_and_luggage.model.LuggageOptionSelection
import via.rider.features.passengers_and_luggage.model.PassengerOptionSelection
import via.rider.features.passengers_and_luggage.model.PassengersAndLuggageSelection
import via.rider.features.passengers_and_luggage.ui.CounterSelectionChange
import via.rider.features.passengers_and_luggage.usecase.GetPassengersAndLuggageUseCase
import via.rider.infra.logging.ViaLogger
import via.rider.repository.LocalFeatureToggleRepository

class PassengerAndLuggageSelectionDelegateImpl(
    private val featureToggleRepository: LocalFeatureToggleRepository,
    private val passengersAndLuggageUseCase: GetPassengersAndLuggageUseCase,
    private val riderAnalyticsTracker: AnalyticsTracker,
    private val analyticsLogFactory: AnalyticsEventFactory,
    private val deeplinkRepository: DeeplinkRepository,
    private val homePassengersChipRepository: HomePassengersChipRepository,
) : PassengerAndLuggageSelectionDelegate {

    /**
     * Single snapshot slot. It is written only when a loaded selection exists and is cleared once
     * restoreStateFromCache consumes it.
     */
    private var cachedState: PassengersAndLuggageSelection? = null
    private val logger = ViaLogger.getLogger(PassengerAndLuggageSelectionDelegateImpl::class.java)

    /**
     * Null means not loaded or cleared, a failure carries the load exception, and a success
     * carries the selection.
     */
    private val stateFlow: MutableStateFlow<Result<PassengersAndLuggageSelection>?> =
        MutableStateFlow(null)

    /**
     * Returns null when the flow holds no successful selection.
     */
    private fun buildTripAnalyticsEvent(): TripAnalyticsEvent? {
        val uiModel = getSelectionState().value?.getOrNull() ?: return null
        return analyticsLogFactory.createTripEvent(
            passengersAndLuggageSelection = uiModel
        )
    }

    /**
     * A null or empty list counts as unchanged. Otherwise, any option whose count differs from its
     * minimum counts as changed, for example min 0 and current 1.
     */
    private fun hasLuggageCountChanged(newList: List<LuggageOptionSelection>?): Boolean {
        if (newList.isNullOrEmpty()) return false
        return newList.any { it.currentLuggageCount != it.minCount }
    }

    private fun hasPassengerCountChanged(newList: List<PassengerOptionSelection>): Boolean {
        return newList.any { it.currentPassengersCount != it.minCount }
    }

    /**
     * Needs the plus-one-types toggle and at least one passenger or luggage count away from its
     * minimum. Returns false when nothing is loaded.
     */
    private fun shouldSendPlusOneTypesEvent(): Boolean {
        val uiModel = stateFlow.value?.getOrNull() ?: return false
        val isPlusOneTypesBreakdownEnabled = featureToggleRepository.isPlusOneTypesEnabled()
        val hasPassengersCountChanged = hasPassengerCountChanged(uiModel.passengerOptionSelections)
        val hasLuggageCountChanged = hasLuggageCountChanged(uiModel.luggageOptionSelections)

        return isPlusOneTypesBreakdownEnabled && (hasPassengersCountChanged || hasLuggageCountChanged)
    }

    /**
     * A null starting count is reported as 0.
     */
    private fun trackPassengerCountChanged(
        source: PassengerCountChangedSource,
        from: Int?,
        to: Int,
    ) = riderAnalyticsTracker.track(
        PassengerCountChangedEvent(
            source = source,
            oldCount = from ?: 0,
            newCount = to,
        )
    )

    /**
     * Every option receives the new shared capacity, but only the option equal to the tapped
     * selection receives the new count. If no option is equal, only the capacities change. A null
     * luggage list stays null. Clearing isDefaultInitialValue marks the selection as changed by
     * the rider.
     */
    private fun applyLuggageChange(
        selection: LuggageOptionSelection,
        newCount: Int,
        newTotal: Int,
        current: PassengersAndLuggageSelection,
    ): PassengersAndLuggageSelection {
        val newOptions = current.luggageOptionSelections?.map { option ->
            if (option == selection) {
                option.copy(
                    currentLuggageCount = newCount,
                    totalLuggageCapacity = newTotal
                )
            } else {
                option.copy(totalLuggageCapacity = newTotal)
            }
        }
        return current.copy(
            luggageOptionSelections = newOptions,
            isDefaultInitialValue = false
        )
    }

    /**
     * This is the passenger counterpart of applyLuggageChange: the new total goes to every option
     * and the new count goes only to the option equal to the tapped selection.
     */
    private fun applyPassengerChange(
        selection: PassengerOptionSelection,
        newCount: Int,
        newTotal: Int,
        current: PassengersAndLuggageSelection,
    ): PassengersAndLuggageSelection {
        val newOptions = current.passengerOptionSelections.map { option ->
            if (option == selection) {
                option.copy(
                    currentPassengersCount = newCount,
                    totalPassengerCapacity = newTotal
                )
            } else {
                option.copy(totalPassengerCapacity = newTotal)
            }
        }
        return current.copy(
            passengerOptionSelections = newOptions,
            isDefaultInitialValue = false
        )
    }

    /**
     * Leaves the flow untouched when it holds null or a failure, so changes made before a
     * successful load are dropped. The result is captured inside the update lambda so the chip is
     * updated only after a new selection is actually stored.
     */
    private fun updateSelection(
        transform: (PassengersAndLuggageSelection) -> PassengersAndLuggageSelection
    ) {
        var newSelection: PassengersAndLuggageSelection? = null
        stateFlow.update { currentResult ->
            val current = currentResult?.getOrNull() ?: return@update currentResult
            transform(current).also { newSelection = it }.let {
                Result.success(it)
            }
        }

        // update home passengers component count
        newSelection?.let {
            val updatedPassengersCount = it.totalPassengerCount
            homePassengersChipRepository.updatePassengerCount(
                passengersCount = updatedPassengersCount
            )
        }
    }

    /**
     * Clears the flow and marks the chip as loading before the use case runs, so nothing stale is
     * shown while the request is in flight.
     */
    override suspend fun loadInitialState(rideSubservice: String?): Boolean {
        // when this flow is invoked, we reset the state so that the clients won't see old data
        stateFlow.value = null
        homePassengersChipRepository.setLoading()

        val uiModel = runCatching {
            // The loaded state is the initial default, until the rider changes a count.
            passengersAndLuggageUseCase.execute(
                rideSubservice = rideSubservice,
                isDefaultInitialValue = true
            )
        }.onFailure {
            // only exceptions become a failed result; cancellation and errors propagate
            if (it is CancellationException || it !is Exception) throw it
        }

        // The flow and the chip both receive the same result. On failure the chip gets the
        // failure, and on success it gets the total passenger count.
        stateFlow.value = uiModel
        homePassengersChipRepository.updateFromResult(
            passengersAndLuggageResult = uiModel.map {
                it.totalPassengerCount
            }
        )

        // Lets other coroutines on the dispatcher run, such as collectors of the new value, before
        // this call returns.
        yield()

        // Returns true only when the use case returned without throwing an Exception.
        return uiModel.isSuccess
    }

    /**
     * Drops the selection and resets the chip. restoreStateFromCache does the same when no
     * snapshot exists.
     */
    override fun clearSelectionState() {
        stateFlow.value = null
        homePassengersChipRepository.reset()
    }

    override fun getSelectionState(): StateFlow<Result<PassengersAndLuggageSelection>?> {
        return stateFlow.asStateFlow()
    }

    override fun onSelectionSeen(source: AccessFromScreenEnum) {
        logger.info("onPassengersAndLuggageSelectionSeen ($source)")

        // Nothing is tracked while no successful selection exists, although the log line above is
        // still written.
        val uiModel = getSelectionState().value?.getOrNull() ?: return

        riderAnalyticsTracker.track(
            analyticsLogFactory.createTripActionEvent(
                source = source,
                eventTypeProperty = EventTypeProperty.impression,
                action = null,
                passengersAndLuggageSelection = uiModel
            )
        )
    }

    override fun onPassengerTypeNumberClicked(
        action: PassengerTypeNumberEventAction,
        source: AccessFromScreenEnum
    ) {
        val uiModel = getSelectionState().value?.getOrNull() ?: return

        riderAnalyticsTracker.track(
            analyticsLogFactory.createTripActionEvent(
                source = source,
                eventTypeProperty = EventTypeProperty.click,
                action = action,
                passengersAndLuggageSelection = uiModel
            )
        )

        // This optional second event is built from the same stored selection after the click
        // event.
        if (shouldSendPlusOneTypesEvent()) {
            val event = buildTripAnalyticsEvent()
            if (event != null) {
                riderAnalyticsTracker.track(event)
            }
        }
    }

    override fun onLuggageSelectionChanged(
        selection: LuggageOptionSelection,
        change: CounterSelectionChange,
        source: PassengerCountChangedSource
    ) {
        logger.info("luggage selection changed ($source): ${selection.title} -> ${change.name}")
        // The count is clamped to the option's range. With current 3, max 3 and an operation of 1,
        // the count stays 3. With current 2, the count becomes 3.
        val newCurrentCount =
            (selection.currentLuggageCount + change.operation).coerceIn(
                selection.minCount,
                selection.maxCount
            )

        // Capacity moves opposite to the operation and uses the same value as the count step. For
        // example, capacity 5 with an operation of 1 gives 4.
        val newTotalCapacity = selection.totalLuggageCapacity - change.operation
        updateSelection { current ->
            applyLuggageChange(selection, newCurrentCount, newTotalCapacity, current)
        }
    }

    override fun onPassengerSelectionChanged(
        selection: PassengerOptionSelection,
        change: CounterSelectionChange,
        source: PassengerCountChangedSource
    ) {
        logger.info("passengers selection changed ($source): ${selection.title} -> ${change.name}")
        val newCurrentCount =
            (selection.currentPassengersCount + change.operation).coerceIn(
                selection.minCount,
                selection.maxCount
            )

        val newTotalCapacity = selection.totalPassengerCapacity - change.operation

        // Tracked before the state changes, using the count from the passed selection as the old
        // value. It is also sent when clamping leaves the count unchanged, for example 3 to 3.
        trackPassengerCountChanged(source, selection.currentPassengersCount, newCurrentCount)

        updateSelection { current ->
            applyPassengerChange(selection, newCurrentCount, newTotalCapacity, current)
        }
    }

    /**
     * When no successful selection exists, the previous snapshot is kept rather than overwritten.
     */
    override fun saveStateToCache() {
        logger.info("saveCurrentDataToCache")
        val currentState = stateFlow.value?.getOrNull()
        if (currentState != null) {
            cachedState = currentState
        }
    }

    /**
     * When a snapshot exists, it becomes a success in the flow, the chip receives its total and
     * the slot is emptied, so a second restore without a save clears the state.
     */
    override fun restoreStateFromCache() {
        logger.info("reset to cached passengers select state")
        val cached = cachedState
        if (cached != null) {
            stateFlow.update { Result.success(cached) }
            val updatedPassengersCount = cached.totalPassengerCount
            homePassengersChipRepository.updatePassengerCount(
                passengersCount = updatedPassengersCount
            )
            cachedState = null
        }else{
            stateFlow.update { null }
            homePassengersChipRepository.reset()
        }
    }

    /**
     * The answer depends only on whether the deeplink repository returns data. cachedState is not
     * read here.
     */
    override fun hasCachedState(): Boolean {
        return deeplinkRepository.getDeeplinkData()?.let { true } ?: false
    }

    /**
     * When a selection is loaded, returns the sum of each passenger option's current count.
     * Otherwise it falls back to 1 when 1 is below the allowed maximum, for example a maximum of
     * 4, and returns null when the maximum is 1 or less.
     */
    override fun getPassengerCount(): Int? {
        return if (stateFlow.value?.getOrNull() != null) {
            val currentState = stateFlow.value?.getOrNull()
            currentState?.let { state -> state.passengerOptionSelections.sumOf { it.currentPassengersCount } }
        } else {
            val defaultPassengersCount = 1
            val isPassengerCountLessThanMax = defaultPassengersCount < featureToggleRepository.getMaxAllowedPassengersCount()
            if (isPassengerCountLessThanMax) return defaultPassengersCount else null
        }
    }
}
