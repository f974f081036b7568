package via.rider.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import via.rider.features.timeslots.usecase.IntermodalFeaturesUseCase
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.response.ValidatePrescheduledRideResponse
import via.rider.infra.logging.ViaLogger
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState

class ProposalFlowsHandler {
    /**
     * Null means no error is currently shown.
     */
    private val errorState: MutableStateFlow<InterceptedError<out Throwable>?> =
        MutableStateFlow(null)
    val errorStateFlow = errorState.asStateFlow()

    private val loadingEvents = MutableSharedFlow<Unit>()
    val loadingFlow: SharedFlow<Unit> = loadingEvents

    fun showError(throwable: Throwable) {
        // The error clears itself once it has been handled
        errorState.value = InterceptedError.create(throwable) {
            errorState.value = null
        }
    }

    /**
     * Raises the loading state, then asks the server to validate the ride the state describes:
     * its core payload, schedule and timeslot method, with the current passenger types, the
     * last travel reason, the current city and the intermodal features the use case enables.
     * Exactly one of onResponse and onError is called.
     */
    fun validatePrescheduledRide(
        whoAmI: WhoAmI?,
        state: RequestingValidatePrescheduledRideState,
        intermodalFeaturesUseCase: IntermodalFeaturesUseCase,
        onResponse: (ValidatePrescheduledRideResponse) -> Unit,
        onError: (Throwable?) -> Unit,
    ) {
        setProposalLoadingState()
        val repositories = RepositoriesContainer.getInstance()
        val intermodalFeatures = intermodalFeaturesUseCase.getEnabledIntermodalFeatures()
        logger.debug("validatePrescheduledRide, intermodal features: $intermodalFeatures")
        repositories.proposalsRepository.requestPrescheduleProposal(
            CoroutineScope(Dispatchers.IO),
            whoAmI,
            repositories.clientUtil.details,
            null,
            state.payload.corePayload,
            repositories.concessionPlusOneResponseManager.currentTypes?.plusOneTypesPassengers,
            repositories.travelReasonRepository.getLastTravelReason()?.travelReasonText,
            state.payload.rideSchedule,
            state.payload.selectedTimeslotMethod,
            null,
            repositories.cityRepository.cityInfo?.cityId,
            intermodalFeatures,
            { response -> onResponse(response) },
            { error -> onError(error) },
        )
    }

    fun setProposalLoadingState() {
        // A fresh coroutine keeps this call non-suspending. With no replay, the event is dropped
        // if nothing is collecting.
        CoroutineScope(Dispatchers.Default).launch {
            loadingEvents.emit(Unit)
        }
    }

    private companion object {
        private val logger = ViaLogger.getLogger(ProposalFlowsHandler::class.java)
    }
}
