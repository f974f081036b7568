/*
 * Moves a trip state machine through the preschedule booking flow, using the steps reported by the
 * shared `TrackingRegistry.tracker`. The forward and back entry points each choose a step name
 * ("DETAILS", "EXTRA_PASSENGERS", "SCHEDULE" or "PROPOSALS"), and `handleNextStep` turns that name
 * into a new state built by the state machine. On a forward move out of the extra passengers step,
 * the original and overridden plus-one types are compared and reported to analytics, and the
 * overrides are then committed to the concession manager. Tracking is switched off after each
 * forward move and back on after each back move. Singleton repositories and the concession manager
 * are shared mutable state that this code reads and writes.
 */
package via.rider.components.tracking

import android.text.TextUtils
import via.analytics.tracker.base.AnalyticsProviderType
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.enums.EventTypeProperty
import via.rider.analytics.logs.trip.PassengerTypeNumberEventAction
import via.rider.analytics.logs.trip.TripActionEvent
import via.rider.features.authentication.domain.AuthenticationServiceProvider
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.frontend.entity.rider.PlusOneTypesWrapper
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ListUtils
import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.repository.RideScheduleRepository
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.eventhandlers.IdleStateEventHandler
import via.rider.statemachine.eventhandlers.ProposalEventHandler2
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.payload.RequestingTimeslotsStatePayload
import via.rider.statemachine.payload.RequestingValidatePrescheduledRideStatePayload
import via.rider.statemachine.states.proposal.preschedule.RequestingExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTravelReasonState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.rider.statemachine.states.proposal.preschedule.StartPrescheduleFlowState
import via.rider.util.PlusOneJsonUtils
import via.statemachine.State
import via.statemachine.StateMachine
import via.statemachine.exceptions.IllegalEventInStateException

class PrescheduleTrackingHelper {
    companion object {

        /**
         * Used only for the debug line that lists the plus-one types being committed.
         */
        private val logger: ViaLogger = ViaLogger.getLogger(PrescheduleTrackingHelper::class.java)

        /**
         * First drops the state that the machine saved under the fixed edit-schedule key, then
         * builds the validation state. The payload is cast to `ProposalStatePayload`, so a state
         * carrying any other payload type throws `ClassCastException`.
         */
        private fun handleEditScheduleClick(state: State<*>, tripStateMachine: StateMachine): State<*> {
            tripStateMachine.removeSavedPreviousStateByKey(
                "via.rider.statemachine.eventhandlers.ProposalEventHandler.CLICK_EDIT_SCHEDULE_SAVED_STATE_KEY"
            )
            return buildRequestingValidateState(state.statePayload as ProposalStatePayload, tripStateMachine)
        }

        /**
         * Marks "LOADER" as visited in the tracker before the state is built. It also copies the
         * current ride schedule and selected timeslot method from their singletons into the new
         * payload, so the payload holds the values they had at this moment.
         */
        private fun buildRequestingValidateState(payload: ProposalStatePayload, tripStateMachine: StateMachine): State<*> {
            TrackingRegistry.tracker.markVisited("LOADER")
            return buildState(
                RequestingValidatePrescheduledRideState::class.java,
                RequestingValidatePrescheduledRideStatePayload(
                    payload,
                    RideScheduleRepository.getInstance().rideSchedule,
                    PreschedulingTimeslotsRepository.getInstance().selectedTimeslotMethod
                ),
                tripStateMachine
            )
        }

        /**
         * Wraps the state class and payload in a `State` builder, lets the state machine create
         * the instance, and casts the result to the requested type.
         */
        private fun <NewState : State<*>> buildState(
            stateClass: Class<NewState>, payload: Any?,
            tripStateMachine: StateMachine
        ): NewState {
            return tripStateMachine.buildState(
                State.builder(stateClass)
                    .setPayload(payload)
            ) as NewState
        }

        /**
         * Maps a step name to the next state. A null or unrecognised name reaches the exception at
         * the end. `state!!` throws `NullPointerException` for a null state, and this happens
         * before the name is checked.
         */
        private fun handleNextStep(
            action: String?, state: State<*>?, repositoryComponents: RepositoriesContainer,
            tripStateMachine: StateMachine
        ): State<*> {
            val featureToggleRepository = repositoryComponents.featureToggleRepository
            val preschedulingTimeslotsRepository = repositoryComponents.preschedulingTimeslotsRepository

            // Resolved for every name, but only the "SCHEDULE" branches read it.
            val payload: ProposalStatePayload = ProposalEventHandler2.resolvePayload(state!!, tripStateMachine)
            when (action) {
                "DETAILS" -> {
                    // "DETAILS" reuses an existing `PrescheduleStatePayload` and otherwise wraps
                    // the `ProposalStatePayload`. "EXTRA_PASSENGERS" below accepts only a
                    // `PrescheduleStatePayload`.
                    val prescheduleStatePayload =
                        if (state.statePayload is PrescheduleStatePayload)
                            state.statePayload as PrescheduleStatePayload
                        else PrescheduleStatePayload(state.statePayload as ProposalStatePayload)
                    return buildState(
                        RequestingTravelReasonState::class.java,
                        prescheduleStatePayload,
                        tripStateMachine
                    )
                }

                "EXTRA_PASSENGERS" ->
                    return buildState(
                        RequestingExtraPassengersState::class.java,
                        state.statePayload as PrescheduleStatePayload,
                        tripStateMachine
                    )

                "SCHEDULE" -> {
                    // In the V3 path, the resolved payload is wrapped twice: first with the flag
                    // set to true, then together with the repository's supported timeslot methods
                    // and booking types, with the last flag false.
                    if (featureToggleRepository.isPreschedulingV3Enabled) {
                        return buildState(
                            RequestingTimeslotsState::class.java,
                            RequestingTimeslotsStatePayload(
                                RequestingTimeslotsStatePayload(payload, true),
                                preschedulingTimeslotsRepository.supportedTimeslotMethods,
                                preschedulingTimeslotsRepository.bookingTypes,
                                false
                            ),
                            tripStateMachine
                        )
                    } else {
                        // The legacy path resets the shared singleton before requesting timeslots.
                        // It replaces the supported methods with a single empty-string entry and
                        // clears the cached responses. It uses `getInstance()` here, not the
                        // container's repository.
                        PreschedulingTimeslotsRepository.getInstance().supportedTimeslotMethods.clear()
                        PreschedulingTimeslotsRepository.getInstance().supportedTimeslotMethods.add("")
                        PreschedulingTimeslotsRepository.getInstance().responseMap.clear()

                        // The block-on-demand toggle is read twice, once for the payload flag and
                        // once for the phase below. Both reads are assumed to return the same
                        // value.
                        val initialPayload = RequestingTimeslotsStatePayload(
                            payload,
                            featureToggleRepository.shouldBlockOnDemandBooking()
                        )

                        // Block on demand set to true starts with SEND_GET_CITY. Set to false, it
                        // goes straight to SEND_TIMESLOTS.
                        if (featureToggleRepository.shouldBlockOnDemandBooking()) {
                            initialPayload.requestPhase =
                                RequestingTimeslotsStatePayload.RequestPhase.SEND_GET_CITY
                        } else {
                            initialPayload.requestPhase =
                                RequestingTimeslotsStatePayload.RequestPhase.SEND_TIMESLOTS
                        }

                        return buildState(
                            RequestingTimeslotsState::class.java,
                            initialPayload,
                            tripStateMachine
                        )
                    }
                }

                "PROPOSALS" ->
                    return handleEditScheduleClick(state, tripStateMachine)
            }
            // Thrown for a null action, or for any string other than the four step names handled
            // above.
            throw IllegalEventInStateException(state, null, "The next Preschedule step is not a known one")
        }

        /**
         * Turns the four type lists into JSON strings and compares them. An event is sent either
         * when the plus-one types toggle is off, whatever the lists contain, or when the passenger
         * or item JSON differs. For example, with the toggle on and both pairs equal, nothing is
         * sent.
         */
        private fun trackPlusOneChanges(
            changePassengersInfo: PlusOneChangeInfo,
            repositoryComponents: RepositoriesContainer
        ) {
            val originalPaxTypesJson =
                PlusOneJsonUtils.toJsonObject(changePassengersInfo.originalPaxTypes)
            val newPaxTypesJson =
                PlusOneJsonUtils.toJsonObject(changePassengersInfo.newPaxTypes)
            val originalItemsTypesJson =
                PlusOneJsonUtils.toJsonObject(changePassengersInfo.originalItemsTypes)
            val newItemsTypesJson =
                PlusOneJsonUtils.toJsonObject(changePassengersInfo.newItemsTypes)

            if (!repositoryComponents.featureToggleRepository.isPlusOneTypesEnabled || (originalPaxTypesJson != newPaxTypesJson || originalItemsTypesJson != newItemsTypesJson)) {
                // This is null when there is no ride repository or no ride id.
                // `sendPlusOneChangeAnalytics` then reports the "set_pu_do" phase.
                val rideId = repositoryComponents.rideRepository?.rideId?.orElse(null)

                sendPlusOneChangeAnalytics(
                    changePassengersInfo.originalPassengersCount,
                    changePassengersInfo.newPassengersCount,
                    rideId,
                    null,
                    null,
                    originalPaxTypesJson,
                    newPaxTypesJson,
                    changePassengersInfo.originalItemsCount,
                    changePassengersInfo.newItemsCount,
                    originalItemsTypesJson,
                    newItemsTypesJson,
                )
            }
        }

        /**
         * Chooses the action in three cases. First, a `StartPrescheduleFlowState` in one of the
         * skeleton loader modes re-enters the tracker's current step. Otherwise, if the focused
         * step is "SCHEDULE", the action becomes "PROPOSALS", which leads to the validation state.
         * In all other cases the tracker's next step is used.
         */
        @JvmStatic
        fun handleFlowTrackerNextStepEvent(
            currentState: State<*>?, repositoriesContainer: RepositoriesContainer,
            tripStateMachine: StateMachine
        ): State<*> {
            // Only these three loader modes cause the current step to be reused instead of moving
            // forward.
            val skeletonStepsSet = setOf(
                BookingFlowStepsLoaderMode.DETAILS_SKELETON,
                BookingFlowStepsLoaderMode.EXTRA_PASSENGERS_SKELETON,
                BookingFlowStepsLoaderMode.SCHEDULE_SKELETON
            )
            val action: String? = if (
                currentState is StartPrescheduleFlowState &&
                skeletonStepsSet.contains(currentState.payload.bookingFlowStepsLoaderMode)
            ) {
                TrackingRegistry.tracker.getCurrentStep()
            } else if ("SCHEDULE" == TrackingRegistry.tracker.getFocusedStep()) {
                "PROPOSALS"
            } else TrackingRegistry.tracker.getNextStep()

            // Report plus-one type changes when moving on from the extra passengers step
            if (TrackingRegistry.tracker.getCurrentStep() == "EXTRA_PASSENGERS") {
                // This block runs only when the tracker's current step is "EXTRA_PASSENGERS". That
                // includes the skeleton case, where the action is that same step.
                val concessionPlusOneResponseManager =
                    repositoriesContainer.concessionPlusOneResponseManager
                val currentPlusOneTypes: PlusOneTypesWrapper?
                val overriddenPlusOneTypes: PlusOneTypesWrapper?

                currentPlusOneTypes =
                    concessionPlusOneResponseManager.currentTypes
                overriddenPlusOneTypes =
                    concessionPlusOneResponseManager.overrideTypes

                // The original lists come from `currentTypes` when it has a non-empty list.
                // Otherwise they are rebuilt from the cache, and `buildPlusOneTypesFromCache` may
                // run once for passengers and once for items.
                val originalPlusOneTypesPassengers =
                    if (currentPlusOneTypes != null && !ListUtils.isEmpty(currentPlusOneTypes.plusOneTypesPassengers))
                        currentPlusOneTypes.plusOneTypesPassengers
                    else concessionPlusOneResponseManager.buildPlusOneTypesFromCache()?.plusOneTypesPassengers

                val originalPlusOneTypesItems =
                    if (currentPlusOneTypes != null && !ListUtils.isEmpty(currentPlusOneTypes.plusOneTypesItems))
                        currentPlusOneTypes.plusOneTypesItems
                    else concessionPlusOneResponseManager.buildPlusOneTypesFromCache()?.plusOneTypesItems

                // The new lists come only from `overrideTypes`. They are null when the rider made
                // no override.
                val newPlusOneTypesPassengers = overriddenPlusOneTypes?.plusOneTypesPassengers
                val newPlusOneTypesItems = overriddenPlusOneTypes?.plusOneTypesItems

                // The change is tracked before `updatePlusOneTypes` runs, using the lists captured
                // above.
                trackPlusOneChanges(
                    PlusOneChangeInfo(
                        originalPlusOneTypesPassengers,
                        newPlusOneTypesPassengers,
                        originalPlusOneTypesItems,
                        newPlusOneTypesItems
                    ),
                    repositoriesContainer
                )

                logger.debug(
                    "handleFlowTrackerNextStepEvent: originalPlusOneTypesPassengers: "
                            + originalPlusOneTypesPassengers +
                            ", newPlusOneTypesPassengers: " + newPlusOneTypesPassengers +
                            ", originalPlusOneTypesItems: " + originalPlusOneTypesItems +
                            ", newPlusOneTypesItems: " + newPlusOneTypesItems
                )

                // Commits the new lists. Then it clears `overrideTypes`, so
                // `trackPassengerTypeEvent` reads `currentTypes` first and no longer falls back to
                // stale overrides.
                concessionPlusOneResponseManager.updatePlusOneTypes(
                    newPlusOneTypesPassengers,
                    newPlusOneTypesItems,
                )
                concessionPlusOneResponseManager.overrideTypes = null

                val payload = currentState?.statePayload as ProposalStatePayload
                concessionPlusOneResponseManager.availablePlusOneTypes
                // The "next" passenger event is sent only when the flow leaves the step. A
                // skeleton re-entry of "EXTRA_PASSENGERS" sends nothing.
                if (action != "EXTRA_PASSENGERS") {
                    trackPassengerTypeEvent(PassengerTypeNumberEventAction.next)
                }
            }

            val state: State<*> =
                handleNextStep(action, currentState, repositoriesContainer, tripStateMachine)
            // Switched off after each forward move. `handleFlowTrackerBackEvent` switches it back
            // on.
            TrackingRegistry.tracker.setTrackingEnabled(false)
            return state
        }

        /**
         * Handles three cases. From the validation state with "SCHEDULE" focused, the schedule
         * step is rebuilt. With no previous step, the flow is left for the restored address state.
         * Otherwise the tracker's previous step is built.
         */
        @JvmStatic
        fun handleFlowTrackerBackEvent(
            currentState: State<*>?, repositoriesContainer: RepositoriesContainer,
            tripStateMachine: StateMachine
        ): State<*> {
            val flowTracker = TrackingRegistry.tracker

            val backAction = flowTracker.getPreviousStep()
            val lastStepBeforeScheduleV3 = flowTracker.getFocusedStep()

            val state =
                if (currentState is RequestingValidatePrescheduledRideState &&
                    "SCHEDULE" == lastStepBeforeScheduleV3
                ) {
                    handleNextStep(
                        lastStepBeforeScheduleV3,
                        currentState,
                        repositoriesContainer,
                        tripStateMachine
                    )
                } else if (backAction == null) {
                    // A new `ProposalEventHandler2` is created only to restore the state that was
                    // set before the proposal. `currentState!!` throws for a null state.
                    val prescheduleEventHandler: IdleStateEventHandler =
                        ProposalEventHandler2(tripStateMachine)
                    val idleState = prescheduleEventHandler.restoreSetAddressBeforeProposal(
                        currentState!!
                    )

                    // The shared ride schedule is cleared only when leaving the flow entirely. It
                    // is cleared after the idle state is restored.
                    RideScheduleRepository.getInstance().clear()
                    idleState
                } else {
                    handleNextStep(backAction, currentState, repositoriesContainer, tripStateMachine)
                }

            // The current step is read after the new state is built, so it is whatever the tracker
            // reports at that point.
            if (TrackingRegistry.tracker.getCurrentStep() == "EXTRA_PASSENGERS") {
                trackPassengerTypeEvent(PassengerTypeNumberEventAction.back)
            }

            TrackingRegistry.tracker.setTrackingEnabled(true)

            return state
        }

        /**
         * Reports a passenger type event with the list from `currentTypes`, falling back to
         * `overrideTypes`. The count is the sum of `currentPassengersCount`: for example, types
         * with counts 1 and 2 give 3. When neither list exists, the count is null.
         */
        @JvmStatic
        fun trackPassengerTypeEvent(action: PassengerTypeNumberEventAction) {
            // Reads the global container, not one passed in by the caller.
            val concessionPlusOneResponseManager =
                RepositoriesContainer.getInstance().concessionPlusOneResponseManager

            val originalPlusOneTypesPassengers =
                concessionPlusOneResponseManager.currentTypes?.plusOneTypesPassengers
                    ?: concessionPlusOneResponseManager.overrideTypes?.plusOneTypesPassengers

            val originalPaxTypes =
                PlusOneJsonUtils.toJsonArray(originalPlusOneTypesPassengers)


            TripActionEvent(
                null,
                action,
                AccessFromScreenEnum.Booking,
                AuthenticationServiceProvider.get().userId,
                null,
                EventTypeProperty.click,
                originalPlusOneTypesPassengers?.sumOf { it.currentPassengersCount },
                originalPaxTypes
                ,
            )
                .also {
                    AnalyticsEntryPoint.get()
                        .analyticsTracker().track(it)
                }
        }

        /**
         * Collects the event attributes into a string map. Both counts and `ride_id` are always
         * present, and a null id is written as the text "null". The phase is "wfr" when there is a
         * ride id and "set_pu_do" otherwise.
         */
        fun sendPlusOneChangeAnalytics(
            originalPassengersCount: Int, newPassengersCount: Int, rideId: Long?,
            priceInCents: Long?, userSelection: String?, originalPaxTypes: String,
            newPaxTypes: String, originalItemsCount: Int, newItemsCount: Int,
            originalItemsTypes: String, newItemsTypes: String
        ) {
            val attributes: MutableMap<String, String> =
                HashMap()
            attributes["orig_pax"] =
                originalPassengersCount.toString()
            attributes["new_pax"] = newPassengersCount.toString()
            attributes["ride_id"] = rideId.toString()
            attributes["phase"] = if (rideId != null)
                "wfr" else "set_pu_do"
            // The optional type and selection attributes are added only when non-empty, so an
            // empty JSON string or a null selection leaves out the key.
            if (!TextUtils.isEmpty(originalPaxTypes)) {
                attributes["orig_pax_types"] = originalPaxTypes
            }
            if (!TextUtils.isEmpty(newPaxTypes)) {
                attributes["new_pax_types"] = newPaxTypes
            }
            if (!TextUtils.isEmpty(userSelection)) {
                // `userSelection` is non-null here because `TextUtils.isEmpty` returns true for
                // null.
                attributes["user_selection"] = userSelection!!
            }
            if (priceInCents != null) {
                attributes["new_proposal_price"] = priceInCents.toString()
            }
            // The item counts are always written, including zero.
            attributes["orig_extra_items"] = originalItemsCount.toString()
            attributes["new_extra_items"] = newItemsCount.toString()
            if (!TextUtils.isEmpty(originalItemsTypes)) {
                attributes["orig_extra_items_types"] = originalItemsTypes
            }
            if (!TextUtils.isEmpty(newItemsTypes)) {
                attributes["new_extra_items_types"] = newItemsTypes
            }


            // The event is sent only to the Mixpanel and Braze providers listed in the set.
            AnalyticsEntryPoint.get().analyticsTracker().track(
                PlusOneChangeEvent(
                    attributes, setOf(
                        AnalyticsProviderType.Mixpanel,
                        AnalyticsProviderType.Braze
                    )
                )
            )
        }
    }
}
