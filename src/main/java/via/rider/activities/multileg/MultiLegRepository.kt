/*
 * Holds the state of a multi-leg trip as nullable StateFlows, where null means not yet known, and
 * gives them to observers through read-only types. The injected checkers derive the leg flags,
 * either from a leg-details network response in fetchLegDetails or from UI leg models in
 * updateLegs, and reset() returns every leg flow to null on errors and cancellations. It also
 * tracks a list of ride ids and cancels a recurring series by bridging a LiveData flow into a
 * suspend call. From construction it collects the trip state machine's flow on a background scope.
 */
package via.rider.activities.multileg

import javax.inject.Singleton
import javax.inject.Inject
import androidx.lifecycle.Observer
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import via.rider.activities.multileg.usecase.IsInterModalUseCase
import via.rider.activities.multileg.usecase.IsViaFirstLegFinishedUseCase
import via.rider.activities.multileg.usecase.IsViaFirstLegUseCase
import via.rider.activities.multileg.usecase.IsViaLastLegFinishedUseCase
import via.rider.activities.multileg.usecase.IsViaLegsCompletedUseCase
import via.rider.activities.multileg.usecase.JourneyLegChecker
import via.rider.activities.multileg.usecase.ViaCompletionChecker
import via.rider.features.intermodal.model.BaseIntermodalLeg
import via.rider.features.intermodal.model.IntermodalLeg
import via.rider.features.trip_details.model.TripRouteLegUIModel
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.network.NetworkResult
import via.rider.frontend.request.LegsDetailsFlowType
import via.rider.frontend.request.LegsDetailsRequest
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse
import via.rider.frontend.response.LegDetailsResponse
import via.rider.infra.exception.ExceptionHandlerWrapper
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status
import via.rider.statemachine.TripStateMachine

@Singleton
class MultiLegRepository @Inject constructor(
    private val isMultiLegInterModalUseCase: JourneyLegChecker,
    private val isViaLegsCompletedUseCase: IsViaLegsCompletedUseCase,
    private val isViaFirstLegFinishedUseCase: IsViaFirstLegFinishedUseCase,
    private val isViaFirstLegUseCase: IsViaFirstLegUseCase,
    private val isViaLastLegFinishedUseCase: IsViaLastLegFinishedUseCase,
    private val isInterModalUseCase: IsInterModalUseCase,
    private val shouldHideIntermodalBannerUseCase: ViaCompletionChecker,
) {

    /**
     * List of ride ids; a successful recurring-series cancellation removes its proposal id from
     * it.
     */
    private val rideIdsState = MutableStateFlow<List<Long>>(emptyList())
    private val rideIds: StateFlow<List<Long>> = rideIdsState.asStateFlow()

    private fun removeRideId(rideId: Long) {
        // update applies the lambda atomically and retries if another thread changed the list in
        // the meantime. List minus removes only the first match, so [5, 7, 5] minus 5 gives [7,
        // 5].
        rideIdsState.update { currentList ->
            currentList - rideId // Removes the element if present
        }
    }

    /**
     * Each flag below starts null and stays null until legs are processed; reset() sets them back
     * to null.
     */
    private val firstLegFinishedState = MutableStateFlow<Boolean?>(null)
    private val lastLegFinishedState = MutableStateFlow<Boolean?>(null)
    private val lastLegFinishedFlow = lastLegFinishedState.asStateFlow()

    private val legsCompletedState = MutableStateFlow<Boolean?>(null)
    private val legsCompletedFlow = legsCompletedState.asStateFlow()
    private val multiLegInterModalState = MutableStateFlow<Boolean?>(null)
    private val multiLegInterModalFlow = multiLegInterModalState.asStateFlow()
    private val interModalState = MutableStateFlow<Boolean?>(null)
    private val interModalFlow = interModalState.asStateFlow()
    private val firstLegState = MutableStateFlow<Boolean?>(null)

    /**
     * Statuses of the IntermodalLeg items from the last updateLegs call, with nulls dropped; null
     * before that call and after reset.
     */
    private val legStatuses = MutableStateFlow<List<RideStatus>?>(null)

    private val tripStateMachine = TripStateMachine.getInstance()

    init {
        // The scope is not stored, so nothing in this class cancels this collection; it lasts as
        // long as the flow keeps the collector running.
        CoroutineScope(Dispatchers.Default).launch {
            tripStateMachine.stateFlow.collect(LegsCollector(this@MultiLegRepository))
        }
    }

    suspend fun cancelPrescheduledRecurringSeriesRide(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientDetails?,
        recurringSeriesProposalId: Long,
        cancellationReasonText: String?
    ) = suspendCoroutine<CancelPrescheduledRecurringSeriesRideResponse> { continuation ->
        val liveData = CancelRideFlow(
            credentials,
            cityId,
            recurringSeriesProposalId,
            clientDetails,
            cancellationReasonText
        ).asLiveData()
        // Observes the cancel flow until a final status arrives; loading or other statuses leave
        // the coroutine suspended.
        val observer = object : Observer<Resource<out CancelPrescheduledRecurringSeriesRideResponse>> {
            override fun onChanged(resource: Resource<out CancelPrescheduledRecurringSeriesRideResponse>) {
                when (resource.status) {
                    Status.SUCCESS -> {
                        // The proposal id leaves the tracked ride ids before the caller resumes,
                        // so collectors of getRideIds see the removal first.
                        removeRideId(recurringSeriesProposalId)
                        liveData.removeObserver(this)
                        // Removing the observer keeps later emissions from reaching this
                        // continuation again.
                        resource.data?.let { continuation.resume(it) }
                    }

                    Status.ERROR -> {
                        resource.error?.let { continuation.resumeWithException(it) }
                        liveData.removeObserver(this)
                    }

                    else -> Unit
                }
                // Runs on every emission, including intermediate ones, so the leg flags are
                // cleared as soon as the cancel flow starts reporting.
                reset()
            }
        }
        // observeForever keeps the observer active without a lifecycle owner, so it stays until
        // one of the branches above removes it.
        liveData.observeForever(observer)
    }

    fun getRideIds() = rideIds

    /**
     * Reads a snapshot of the current values, so the answer can rest on nulls if no legs have been
     * processed yet.
     */
    fun shouldHideIntermodalBanner() =
        shouldHideIntermodalBannerUseCase.isViaTripCompleted(
            isViaLastLegFinished = lastLegFinishedFlow.value,
            isViaLegsCompleted = getLegsCompletedFlow().value,
            isViaFirstLeg = getFirstLegFlow().value
        )

    fun getLegsCompletedFlow() = legsCompletedFlow

    /** Whether the multi-leg trip is over: its last leg with the service has finished. Null until legs are known. */
    fun multiLegFinished(): StateFlow<Boolean?> = lastLegFinishedFlow

    /** Whether every leg of the trip with the service is completed. Null until legs are known. */
    fun allLegsFinished(): StateFlow<Boolean?> = legsCompletedFlow

    /**
     * Exposes the mutable flow through its read-only type; updateLegs and reset are its only
     * writers.
     */
    fun getFirstLegFinishedFlow(): StateFlow<Boolean?> = firstLegFinishedState

    fun getMultiLegInterModalFlow() = multiLegInterModalFlow

    fun getFirstLegFlow(): StateFlow<Boolean?> = firstLegState

    suspend fun fetchLegDetails(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientDetails?,
        proposalId: String?,
        rideStatus: RideStatus?,
        requestLiveEta: Boolean,
        legsDetailsFlowType: LegsDetailsFlowType?
    ): NetworkResult<LegDetailsResponse> = suspendCoroutine { continuation ->
        try {
            // Any exception thrown while building or sending the request is caught below and
            // rethrown into the suspended caller.
            LegsDetailsRequest(
                whoAmI = credentials,
                cityId = cityId,
                clientDetails = clientDetails,
                journeyId = proposalId,
                rideStatus = rideStatus?.name,
                requestLiveEta = requestLiveEta,
                flowType = legsDetailsFlowType
            ).send(
                object : ResponseListener<LegDetailsResponse> {
                    override fun onResponse(response: LegDetailsResponse) {
                        // A response updates only the completion and intermodal flags; the
                        // first-leg, last-leg and status flows keep whatever updateLegs last set.
                        legsCompletedState.value = isViaLegsCompletedUseCase.isLegsCompleted(response.legs)
                        multiLegInterModalState.value = isMultiLegInterModalUseCase.isIntermodalJourney(response.legs)
                        interModalState.value = isInterModalUseCase.isInterModal(response.legs)
                        continuation.resume(NetworkResult.Success(response))
                    }
                },
                object : ErrorListener {
                    override fun onErrorResponse(e: APIError) {
                        // Flags are cleared before the caller resumes, so a failed fetch leaves no
                        // leg flags from earlier data.
                        reset()
                        // A continuation from suspendCoroutine throws IllegalStateException if it
                        // is resumed twice; that exception is logged here instead of escaping into
                        // the error listener.
                        try {
                            continuation.resume(NetworkResult.Failure(e))
                        } catch (e: Throwable) {
                            ExceptionHandlerWrapper.getInstance().logException(e)
                        }
                    }
                }
            )
        } catch (e: Throwable) {
            // Same reset as the error path, then the exception is logged and delivered to the
            // caller of fetchLegDetails.
            reset()
            ExceptionHandlerWrapper.getInstance().logException(e)
            continuation.resumeWithException(e)
        }
    }

    fun updateLegs(legs: List<TripRouteLegUIModel>) {
        // BaseIntermodalLeg items feed the first-leg, last-leg and intermodal checks. IntermodalLeg
        // items feed completion and statuses. Legs of any other type are ignored, and an empty
        // list passes empty lists to every check.
        val intermodalLegs = legs.filterIsInstance<BaseIntermodalLeg>()
        val viaLegs = legs.filterIsInstance<IntermodalLeg>()
        firstLegState.value = isViaFirstLegUseCase.isFirstLeg(intermodalLegs)
        firstLegFinishedState.value = isViaFirstLegFinishedUseCase.isFirstLegFinished(intermodalLegs)
        lastLegFinishedState.value = isViaLastLegFinishedUseCase.isLastLegFinished(intermodalLegs)
        multiLegInterModalState.value = isMultiLegInterModalUseCase.isIntermodalJourney(intermodalLegs)
        legsCompletedState.value = isViaLegsCompletedUseCase.isLegsCompleted(viaLegs)
        interModalState.value = isInterModalUseCase.isInterModal(intermodalLegs)
        // Legs whose status is null are dropped, so statuses [A, null, B] become [A, B].
        legStatuses.value = viaLegs
            .mapNotNull { it.legStatus }
    }

    fun reset() {
        // Sets every leg flow back to null, meaning unknown; the tracked ride ids are left as they
        // are.
        legsCompletedState.value = null
        multiLegInterModalState.value = null
        firstLegState.value = null
        firstLegFinishedState.value = null
        lastLegFinishedState.value = null
        interModalState.value = null
        legStatuses.value = null
    }
}
