/*
 * Lets the rider pick a point from a manual-selection list for pickup or dropoff, writes the
 * choice into the shared origin/destination repository, then tells the trip state machine.
 * selectionState takes the use case's flow, passes it through a map that picks the option on its
 * own when the list has exactly one, and holds the result as a StateFlow that starts as null.
 * hasSelection and loadingFlow are derived from it. Taps and auto-selection both go through
 * onLocationSelected, which branches on the state's type to selectOrigin or selectDestination.
 * Both of those, and onListDialogClosed, act only when the repository holds a pending manual
 * address selection for that side, and return silently otherwise.
 */
package via.rider.features.msp.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import via.rider.features.msp.entities.ManualSelectionState
import via.rider.features.msp.entities.MspListItem
import via.rider.features.msp.usecase.LoadManualSelectionPolygonListStateUseCase
import via.rider.frontend.entity.location.ManualSelectionWhitelistType
import via.rider.infra.logging.ViaLogger
import via.rider.model.AddressEntity
import via.rider.model.LocationSource
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.idle.ClickDestinationWhitelistSelectedEvent
import via.rider.statemachine.events.idle.ClickManualSelectionDestinationListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ClickManualSelectionOriginListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ClickOriginWhitelistSelectedEvent
import via.rider.viewmodel.mapactivity.OriginDestinationSelectionRepository
import via.rider.viewmodel.mapactivity.entities.LocationResolution
import via.rider.viewmodel.mapactivity.entities.PolygonResolution
import via.statemachine.Event

/**
 * Hilt builds this view model from the use case, the repository and the trip state machine. The
 * repository and the state machine are the only places where a selection is written or reported.
 */
@HiltViewModel
class MspSelectionViewModel @Inject constructor(
    private val loadManualSelectionPolygonListStateUseCase: LoadManualSelectionPolygonListStateUseCase,
    private val originDestinationUserSelectionRepository: OriginDestinationSelectionRepository,
    private val tripStateMachine: TripStateMachine
) : MspSelectionContract, ViewModel() {

    companion object {
        private val logger = ViaLogger.getLogger(MspSelectionViewModel::class.java)
    }

    /**
     * The use case is called once, at construction. WhileSubscribed() with no timeout stops
     * collecting the moment the last subscriber leaves and collects again when a new one arrives.
     * Subscribing to hasSelection or loadingFlow also starts this flow, so the auto-selection runs
     * only while something is collecting.
     */
    override val selectionState = loadManualSelectionPolygonListStateUseCase()
        .autoSelectOnSingleItemMspOption()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    /**
     * True only for a success state that offers at least one option. It is false for null, for
     * other states and before anyone subscribes.
     */
    val hasSelection = selectionState
        .map {
            when (val state = it) {
                is ManualSelectionState.MspListOptionsStateSuccess ->
                    state.mspOptions.isNotEmpty()
                else -> false
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), false)

    /** True while the whitelist of the polygon being resolved is loading. */
    val loadingFlow = selectionState
        .map { it is ManualSelectionState.MspListOptionsStateLoading }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), false)

    /**
     * The user's tap path. isAutoSelection is false here, and that flag is used only in the log
     * line.
     */
    override fun onItemSelected(
        state: ManualSelectionState.MspListOptionsStateSuccess,
        selectedItem: MspListItem
    ) {
        onLocationSelected(
            state = state,
            selectedItem = selectedItem,
            isAutoSelection = false
        )
    }

    /**
     * Handles the list being dismissed without a choice. The pending point for that side is
     * dropped and a close event carries the polygon to the state machine. Nothing happens if the
     * selection is missing or is not a PendingManualAddressSelection.
     */
    override fun onListDialogClosed(type: ManualSelectionWhitelistType) {
        when (type) {
            ManualSelectionWhitelistType.PICKUP -> {
                val pendingSelection = originDestinationUserSelectionRepository
                    .getOriginSelection()
                    ?.locationResolution as? LocationResolution.PendingManualAddressSelection
                    ?: return
                // The origin is cleared before the dispatch, so the state machine gets the event
                // after the origin has already been removed.
                originDestinationUserSelectionRepository.clearOriginSelection()
                tripStateMachine.dispatch(
                    Event.Builder(ClickManualSelectionOriginListDialogCloseButtonEvent::class.java)
                        .setPayload(pendingSelection.resolvedPolygon.polygon)
                )
            }
            // Mirrors the pickup branch, but for the destination selection and its own close
            // event.
            ManualSelectionWhitelistType.DROPOFF -> {
                val pendingSelection = originDestinationUserSelectionRepository
                    .getDestinationSelection()
                    ?.locationResolution as? LocationResolution.PendingManualAddressSelection
                    ?: return
                originDestinationUserSelectionRepository.clearDestinationSelection()
                tripStateMachine.dispatch(
                    Event.Builder(ClickManualSelectionDestinationListDialogCloseButtonEvent::class.java)
                        .setPayload(pendingSelection.resolvedPolygon.polygon)
                )
            }
        }
    }

    // Selects the only offered option on its own when the list holds a single item.
    private fun Flow<ManualSelectionState?>.autoSelectOnSingleItemMspOption() : Flow<ManualSelectionState?> {
        // This map has a side effect. It auto-selects only when the list offers exactly one
        // option.
        return map { state ->
            if (state is ManualSelectionState.MspListOptionsStateSuccess &&
                state.mspOptions.size == 1
            ) {
                // This runs inside map, before the state is passed on. The repository update and
                // the event dispatch therefore happen before any collector sees this one-item
                // state. It runs again for every one-item success state that flows through,
                // including repeats.
                onLocationSelected(
                    state = state,
                    selectedItem = state.mspOptions.first(),
                    isAutoSelection = true
                )
            }
            // The state is passed on unchanged, so the UI still receives the one-item list after
            // it has been auto-selected.
            state
        }
    }

    /**
     * Both callers pass a non-null item. A null item would lead selectOrigin or selectDestination
     * to keep the current point and only mark it resolved.
     */
    private fun onLocationSelected(
        state: ManualSelectionState.MspListOptionsStateSuccess,
        selectedItem: MspListItem?,
        isAutoSelection: Boolean
    ) {
        logger.info("msp location selected: $selectedItem. autoSelect: $isAutoSelection")
        when (state.type) {
            ManualSelectionWhitelistType.PICKUP -> {
                selectOrigin(selectedItem)
            }
            ManualSelectionWhitelistType.DROPOFF -> {
                selectDestination(selectedItem)
            }
        }
    }

    /**
     * Needs both a current origin and a pending manual resolution, otherwise it returns without
     * dispatching. The selection is read twice: once for its point and fields, once for the cast.
     */
    private fun selectOrigin(selectedItem: MspListItem?) {
        val selection = originDestinationUserSelectionRepository
            .getOriginSelection() ?: return
        val pendingSelection = originDestinationUserSelectionRepository
            .getOriginSelection()
            ?.locationResolution as? LocationResolution.PendingManualAddressSelection
            ?: return
        // A point that differs replaces the origin and keeps the old source and approval flag. For
        // example, if the item's latLng equals selection.latLng, only the resolution is updated
        // and the address stays as it was.
        if (selectedItem != null && selectedItem.latLng != selection.latLng) {
            originDestinationUserSelectionRepository.setOriginLocation(
                origin = selectedItem.latLng,
                source = selection.source,
                isLocationRequireApproval = selection.isLocationPendingApproval,
                locationType = LocationSource.ManualSelection,
                address = selectedItem.toAddress(pendingSelection.resolvedPolygon),
                locationResolution = pendingSelection.toLocationResolved()
            )
        } else {
            originDestinationUserSelectionRepository.setOriginResolution(
                latLng = selection.latLng,
                locationResolution = pendingSelection.toLocationResolved()
            )
        }
        // Dispatched in both branches, after the repository has been updated.
        tripStateMachine.dispatch(ClickOriginWhitelistSelectedEvent::class.java)
    }

    /**
     * Mirrors selectOrigin for the destination, with the same early returns and the same choice
     * between replacing the point and only resolving it.
     */
    private fun selectDestination(selectedItem: MspListItem?) {
        val selection = originDestinationUserSelectionRepository
            .getDestinationSelection() ?: return
        val pendingSelection = originDestinationUserSelectionRepository
            .getDestinationSelection()
            ?.locationResolution as? LocationResolution.PendingManualAddressSelection
            ?: return
        if (selectedItem != null && selectedItem.latLng != selection.latLng) {
            originDestinationUserSelectionRepository.setDestinationLocation(
                destination = selectedItem.latLng,
                source = selection.source,
                isLocationRequireApproval = selection.isLocationPendingApproval,
                locationType = LocationSource.ManualSelection,
                address = selectedItem.toAddress(pendingSelection.resolvedPolygon),
                locationResolution = pendingSelection.toLocationResolved()
            )
        } else {
            originDestinationUserSelectionRepository.setDestinationResolution(
                latLng = selection.latLng,
                locationResolution = pendingSelection.toLocationResolved()
            )
        }
        tripStateMachine.dispatch(ClickDestinationWhitelistSelectedEvent::class.java)
    }

    /**
     * Joins the polygon label and the item name with ", " and uses the result for all four address
     * fields. For example, "Terminal A" and "Gate 3" become "Terminal A, Gate 3".
     */
    private fun MspListItem.toAddress(
        mspPolygon: PolygonResolution.ResolvedManualSelectionPolygon
    ) : AddressEntity {
        val joinedName = listOf(
            mspPolygon.polygon.label,
            name
        ).joinToString(", ")
        return AddressEntity(
            shortName = joinedName,
            shortAddress = joinedName,
            defaultAddress = joinedName,
            fullAddress = joinedName
        )
    }
}
