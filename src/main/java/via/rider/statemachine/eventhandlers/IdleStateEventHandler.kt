/*
 * Builds the fresh states that idle-flow event handlers return when a booking flow must restart or
 * step back. Subclasses call resetToState or one of its wrappers. Each one picks a target state
 * class, which is either the caller's choice or one chosen by the permanent dropoff-first setting,
 * and pairs it with an IdleStatePayload built by buildIdlePayload before handing both to
 * buildState. Building that payload usually also touches shared state: the destination selection
 * and the map zoom, which are held by app-component objects fetched at construction, and
 * optionally the cached passenger types.
 */
package via.rider.statemachine.eventhandlers

import via.rider.AppComponent
import via.rider.features.map.main.MainMapManager
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.interfaces.IPayloadWithCore
import via.rider.model.LocationSource
import via.rider.model.SelectionOption
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState
import via.rider.util.GeoUtils
import via.rider.util.LocationHelper
import via.rider.viewmodel.mapactivity.OriginDestinationSelectionRepository
import via.statemachine.EventHandler
import via.statemachine.State
import via.statemachine.StateMachine

/**
 * Idle (RequestStates) Event handler abstraction
 */
abstract class IdleStateEventHandler(stateMachine: StateMachine) : EventHandler(stateMachine) {

    /**
     * Assigned once, in init, from the RepositoriesContainer singleton; the private setter stops
     * subclasses from replacing it.
     */
    lateinit var repositoriesContainer: RepositoriesContainer
        private set

    private val mapViewModel: OriginDestinationSelectionRepository =
        AppComponent.getAppComponent().getMapActivityHandler()

    private val mapCameraController: MainMapManager = AppComponent.getAppComponent().getMapMainHandler()

    init {
        val instance = RepositoriesContainer.getInstance()
        repositoriesContainer = instance
    }

    /**
     * Mutates the shared map objects as well as the given payload. If there is no destination
     * selection, the safe call passes null to setDestinationSelection; otherwise the same
     * selection is kept with only its pending-approval flag cleared.
     */
    private fun resetIdleState(idleStatePayload: IdleStatePayload, resetPassengers: Boolean) {
        mapViewModel.setDestinationSelection(
            mapViewModel.getDestinationSelection()?.copy(isLocationPendingApproval = false))
        mapCameraController.setZoomLevel(17f)
        idleStatePayload.setBottomSheetState(4)
        if (resetPassengers) {
            repositoriesContainer.concessionPlusOneResponseManager.resetToCachedPlusOneTypes()
        }
    }

    /**
     * If the state saved under this key is an IdleState, the same class is rebuilt with its own
     * payload and with last-state reuse turned off. Any other result, null included, falls back to
     * resetToState(fallback) with default arguments.
     */
    fun restoreSetAddressBeforeProposal(fallback: State<*>): State<*> {
        val saved =
            stateMachine.popSavedPreviousStateByKey("CLICK_SET_ADDRESS_BEFORE_PROPOSAL_STATE_KEY")
        if (saved is IdleState) {
            // Precondition: the saved state's payload must be an IdleStatePayload, or this cast
            // throws.
            val previousPayload: IdleStatePayload = saved.payload as IdleStatePayload
            val reused = stateMachine.buildState(
                State.builder(saved.javaClass)
                    .setPayload(previousPayload)
                    .setReuseLastState(false)
            )
            // Throws if buildState returns null for the rebuilt state.
            return reused!!
        }
        return resetToState(fallback)
    }

    /**
     * Takes the payload source in this order: the last state's core payload; otherwise the core
     * payload of the first idle step found in history; otherwise an empty payload. The empty case
     * also resets the map selection to the current location.
     */
    protected fun buildIdlePayload(
        lastState: State<*>,
        resetPassengers: Boolean = false,
        shouldResetToEditAddressField: Boolean = false,
        shouldResetPayload: Boolean = true,
    ): IdleStatePayload {
        var newPayload: IdleStatePayload = if (lastState.getStatePayload() is IPayloadWithCore) {
            val lastPayload = lastState.getStatePayload() as IPayloadWithCore
            val newCorePayload = lastPayload.corePayload

            IdleStatePayload(
                newCorePayload
            )
        } else {
            // The first idle step depends on the setting: with dropoff-first on it is
            // SetDestinationState, and with it off it is SetOriginState.
            val stateBeforeSuggestions: Class<out IdleState<*>> =
                if (repositoriesContainer.settingsManager.isPermDropoffFirstEnabled()) {
                    SetDestinationState::class.java
                } else {
                    SetOriginState::class.java
                }

            val suggestedAddressEdit: IdleState<*>? =
                stateMachine.getStateInHistoryByClassType(
                    stateBeforeSuggestions,
                )
            if (suggestedAddressEdit != null) {
                // Assumes any found state's payload implements IPayloadWithCore; the cast throws
                // otherwise.
                val lastPayload = suggestedAddressEdit.getStatePayload() as IPayloadWithCore
                val newCorePayload = lastPayload.corePayload
                IdleStatePayload(
                    newCorePayload
                )
            } else {
                IdleStatePayload().apply {
                    mapViewModel.setSelection(
                        newLatLng = currentLatLng,
                        SelectionOption.DefaultMapZoomLevel,
                        locationSource = LocationSource.NotAvailable,
                    )
                }
            }
        }

        if (shouldResetToEditAddressField) {
            // Wrapping happens before the reset below, so the bottom-sheet state is set on the
            // wrapper that gets returned.
            newPayload = EditIdleAddressStatePayload(newPayload)
        }

        if (shouldResetPayload) {
            resetIdleState(newPayload, resetPassengers)
        }
        return newPayload
    }

    /**
     * This is the default target of resetToState. It is an origin step when dropoff-first is off
     * and a destination step when it is on.
     */
    protected val afterProposalResetStateClass: Class<out State<*>>
        protected get() {
            return if (!repositoriesContainer.settingsManager.isPermDropoffFirstEnabled()) {
                SetOriginAfterProposalState::class.java
            } else {
                SetDestinationAfterProposalState::class.java
            }
        }

    /**
     * Reset to [customResetState], or by default to [SetOriginAfterProposalState] or [SetDestinationAfterProposalState]
     * @param lastState - use this state to retrieve the [IPayloadWithCore] object
     * @return New instance of the reset state
     */
    fun resetToState(
        lastState: State<*>,
        resetPassengers: Boolean = false,
        customResetState: Class<out State<*>>? = null,
        shouldResetToEditAddressField: Boolean = false,
        shouldResetPayload: Boolean = true,
    ): State<*> {
        // A non-null customResetState always wins over the setting-based default.
        val toState: Class<out State<*>> = customResetState ?: afterProposalResetStateClass
        val newState =
            buildState(
                toState, buildIdlePayload(
                    lastState,
                    resetPassengers,
                    shouldResetToEditAddressField,
                    shouldResetPayload,
                ),
                false,
            )
        return newState
    }

    /**
     * When shouldResetToEditDestination is true, the target is EditDestinationAddressState with an
     * edit-address payload; otherwise it is SetDestinationState with a plain one. Passengers are
     * kept and the payload is reset in both cases.
     */
    fun resetToDestinationState(
        lastState: State<*>,
        shouldResetToEditDestination: Boolean = false,
    ): State<*> {
        return resetToState(
            lastState = lastState,
            customResetState = if (shouldResetToEditDestination) EditDestinationAddressState::class.java else SetDestinationState::class.java,
            shouldResetToEditAddressField = shouldResetToEditDestination,
        )
    }

    /**
     * Recomputed on every read from the LocationHelper singleton and the current city info, so two
     * reads can differ.
     */
    val currentLatLng: ViaLatLng
        get() {
            return GeoUtils.getInitialLocation(
                LocationHelper.getInstance(),
                this@IdleStateEventHandler.repositoriesContainer.cityRepository.getCityInfo(),
            )
        }

    /**
     * Back to picking the pickup: [targetStateClass], or by default the after-proposal reset state.
     */
    fun resetPickup(
        lastState: State<*>,
        resetPassengers: Boolean = false,
        targetStateClass: Class<out State<*>>? = null,
    ): State<*> = resetToState(lastState, resetPassengers, targetStateClass)

    /**
     * Back to the first idle state of a new booking, with passenger choices reset.
     */
    fun resetToIdle(lastState: State<*>): State<*> = resetToState(
        lastState,
        resetPassengers = true,
        customResetState = if (repositoriesContainer.settingsManager.isPermDropoffFirstEnabled()) SetDestinationState::class.java else SetOriginState::class.java,
    )

    companion object
}
