/*
 * Runs the post-ride feedback and tipping flow for the map screen. A heartbeat listener set up at
 * construction calls onShowFeedback whenever a heartbeat makes feedback relevant. onShowFeedback
 * builds a feedback parcel, takes post-ride data from the local store or the server, and publishes
 * the pair in rideDataFlow. rideDataFlow feeds the ride-data LiveData, the pending check and the
 * location-tracking signal, and it stays set until clearRideData is called. Rating,
 * feedback-details and tipping requests each send one network request, and its callbacks either
 * resume a Continuation supplied by the caller or call the given listener.
 */
package via.rider.features.feedback

import javax.inject.Inject

import dagger.hilt.android.lifecycle.HiltViewModel

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import via.rider.account.data_manager.AccountManager
import via.rider.account.AccountRepository
import via.rider.activities.multileg.MultiLegRepository
import via.rider.eventbus.BusProvider
import via.rider.features.authentication.domain.GetUserIdUseCase
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManager
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.frontend.entity.ride.FeedbackLabel
import via.rider.frontend.entity.ride.RiderFeedbackDetailsOptions
import via.rider.frontend.error.AuthError
import via.rider.frontend.network.NetworkResult
import via.rider.frontend.request.AddRideFeedbackRequest
import via.rider.frontend.request.GetPostRideDataRequest
import via.rider.frontend.request.TippingRequest
import via.rider.frontend.request.RideFeedbackDetailsRequest
import via.rider.frontend.response.AddRideFeedbackResponse
import via.rider.frontend.response.GetAccountResponse
import via.rider.frontend.response.PostRideDataResponse
import via.rider.frontend.response.RideFeedbackDetailsResponse
import via.rider.frontend.response.TippingResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.logging.ViaLogger
import via.rider.infra.model.RequestFailureInvestigation
import via.rider.interfaces.NonceCreationListener
import via.rider.interfaces.MapScreenHost
import via.rider.model.RideFeedbackParcel
import via.rider.model.payments.NonceCreationException
import via.rider.model.payments.PaymentRequest
import via.rider.model.payments.TechnicalIssueException
import via.rider.repository.RideFeedbackSQLRepository
import via.rider.repository.RideRepository
import via.rider.repository.UserHelpInfoRepository
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.util.ClientUtil
import via.rider.features.feedback.usecase.FeedbackEligibilityUseCase
import via.rider.features.feedback.usecase.FeedbackSubmitUseCase
import via.rider.features.feedback.usecase.IsFeedbackRelevantUseCase

@HiltViewModel
class FeedbackViewModel @Inject constructor(private val heartbeatInfoRepository: HeartbeatInfoRepository,
                        private val accountRepository: AccountRepository,
                        private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
                        private val clientUtil: ClientUtil,
                        private val cityManager: CityManager,
                        private val rideRepository: RideRepository,
                        private val rideFeedbackSQLRepository: RideFeedbackSQLRepository,
                        private val userHelpInfoRepository: UserHelpInfoRepository,
                        private val accountManager: AccountManager,
                        private val iBusProvider: BusProvider,
                        private val multiLegRepository: MultiLegRepository,
                        private val isFeedbackRelevantUseCase: IsFeedbackRelevantUseCase,
                        private val generateRideFeedbackParcelUseCase: FeedbackSubmitUseCase,
                        private val shouldShowEndTripButtonUseCase: FeedbackEligibilityUseCase,
                        private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
                        private val getUserIdUseCase: GetUserIdUseCase
) : ViewModel() {

    /**
     * Starts collecting heartbeats when the view model is created; the collection lives as long as
     * viewModelScope.
     */
    init {
        listenToHeartbeat()
    }

    /**
     * Null means no finished ride is waiting for feedback; otherwise it holds the post-ride data
     * together with the parcel it was fetched for.
     */
    private val rideDataFlow = MutableStateFlow<Pair<PostRideDataResponse, RideFeedbackParcel>?>(null)
    /**
     * Becomes true when onRateSubmitted starts and goes back to false in either the response
     * handler or the error handler.
     */
    private val isSubmitting = MutableLiveData(false)
    /**
     * Written only by requestFailureInvestigation, when the account fetch fails with an APIError.
     */
    private val apiErrorLiveData = MutableLiveData<APIError?>(null)

    companion object {
        private val logger = ViaLogger.getLogger(FeedbackViewModel::class.java)

        // showingRate is false when the server returned follow-up options to show; otherwise it is
        // true only for a rating of 5.
        data class RateSubmittedResult(val rideId: Long, val options: RiderFeedbackDetailsOptions?, val showingRate: Boolean)
    }

    private fun listenToHeartbeat() {
        // Each heartbeat that passes the filter launches a new onShowFeedback, so repeated
        // relevant heartbeats rebuild the parcel and publish the pair again.
        viewModelScope.launch(Dispatchers.Main) {
            heartbeatInfoRepository.getHeartbeatInfoFlow()
                .filter { isFeedbackRelevantUseCase.isRelevant(it) }
                .collect { onShowFeedback() }
        }
    }

    /**
     * Finishes a rating submission started by onRateSubmitted and resumes that submission's
     * continuation exactly once.
     */
    private fun handleFeedbackResponse(
        response: AddRideFeedbackResponse?,
        rideId: Long,
        rate: Int?,
        continuation: Continuation<RateSubmittedResult>
    ) {
        // These local updates run even when the response body is null, so the ride counts as sent
        // in either case.
        rideFeedbackSQLRepository.setFeedbackSent(rideId)
        isSubmitting.value = false
        // For a signed-in user with stored help info, lastRideId is reset to -1 and saved; if
        // either lookup returns null, the help info is left unchanged.
        if(isUserAuthenticatedUseCase.isUserAuthenticated()) {
            val userId = getUserIdUseCase.getUserId()
            val userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(userId)
            if(userHelpInfo != null && userId != null) {
                userHelpInfo.lastRideId = -1L
                userHelpInfoRepository.updateUserHelpInfo(userId, userHelpInfo)
            }
        }
        // With no response body there are no options, and showingRate is true only for a rate of 5
        if (response == null) return continuation.resume(RateSubmittedResult(rideId, null, rate == 5))
        // Example: text "Thanks", rate 4, options present gives showingRate false with the
        // options. Empty text with rate 5 falls to the else branch and gives showingRate true.
        // Rate 0 also falls to the else branch and gives showingRate false.
        continuation.resume(if (!TextUtils.isEmpty(response.feedbackResponseText) && rate != null && rate > 0 && response.riderFeedbackDetailsOptions != null && response.riderFeedbackDetailsOptions.options != null) {
            logger.info("Ride feedback message = " + response.feedbackResponseText)
            RateSubmittedResult(rideId, response.riderFeedbackDetailsOptions, false)
        } else {
            RateSubmittedResult(rideId, response.riderFeedbackDetailsOptions, rate == 5)
        })
    }

    /**
     * Resuming with the exception makes the caller's suspended call throw this APIError.
     */
    private fun handleFeedbackError(error: APIError, continuation: Continuation<RateSubmittedResult>) {
        isSubmitting.value = false
        continuation.resumeWithException(error)
    }

    /**
     * Checks the latest stored heartbeat snapshot once, instead of waiting on the flow.
     */
    fun isFeedbackRelevant(): Boolean {
        val heartbeatInfo = heartbeatInfoRepository.getHeartbeatInfo()
        return isFeedbackRelevantUseCase.isRelevant(heartbeatInfo)
    }

    /**
     * Feedback is pending while post-ride data waits to be shown to the rider.
     */
    fun isFeedbackPending(): Boolean = rideDataFlow.value != null

    fun getApiError(): LiveData<APIError?> = apiErrorLiveData

    /**
     * Whether the map should track the rider's location: true while no finished ride waits for
     * feedback, false while its feedback is pending. Emits only on changes.
     */
    fun getLocationTrackingEvents(): LiveData<Boolean> =
        rideDataFlow.map { it == null }.distinctUntilChanged().asLiveData()

    fun getSubmittingLiveData(): LiveData<Boolean> = isSubmitting

    /**
     * Each call wraps rideDataFlow in a new LiveData, and that LiveData starts with the flow's
     * current value.
     */
    fun getRideDataLiveData(): LiveData<Pair<PostRideDataResponse, RideFeedbackParcel>?> = rideDataFlow.asLiveData()

    /**
     * The continuation is resumed only from the request callbacks, through handleFeedbackResponse
     * or handleFeedbackError.
     */
    fun onRateSubmitted(parcel: RideFeedbackParcel, rating: Int?, comment: String?, labels: List<FeedbackLabel>?, selectedTipPos: Int?, customAmount: Int?, continuation: Continuation<RateSubmittedResult>): Job = viewModelScope.launch {
        isSubmitting.value = true
        // JWT-authenticated users send no WhoAmI; otherwise the stored credentials are sent, or
        // null when none are stored.
        val whoAmI: WhoAmI? = if (isUserJwtAuthenticatedUseCase.isAuthenticated) null else accountRepository.credentials.orElse(null)
        AddRideFeedbackRequest(
            whoAmI, parcel.rideId, rating, comment, labels, selectedTipPos, customAmount, clientUtil.clientDetails,
            cityManager.getCityInfo()?.cityId,
            { response -> handleFeedbackResponse(response, parcel.rideId, rating, continuation) },
            { error -> handleFeedbackError(error, continuation) }
        ).send()
    }

    fun clearRideData() {
        rideDataFlow.value = null
    }

    /**
     * Rebuilds the parcel from the current heartbeat and publishes it together with its post-ride
     * data.
     */
    fun onShowFeedback() = viewModelScope.launch {
        // If there is no parcel or no post-ride data (kept or from the server), rideDataFlow keeps its previous value.
        val parcel = generateRideFeedbackParcelUseCase.generate(heartbeatInfoRepository.getHeartbeatInfo()) ?: return@launch
        // The locally saved post-ride data is tried first; data fetched from the server is saved,
        // so later calls for the same ride skip the request.
        val postRideData = rideRepository.getPostRideData(parcel.rideId)
            ?: requestPostRideData(parcel.rideId)?.also { rideRepository.savePostRideData(parcel.rideId, it) } ?: return@launch
        rideDataFlow.value = Pair(postRideData, parcel)
    }

    /** The ride's feedback and tipping options from the server; null when it answers with an error. */
    private suspend fun requestPostRideData(rideId: Long): PostRideDataResponse? = suspendCoroutine { continuation ->
        val whoAmI: WhoAmI? = if (isUserJwtAuthenticatedUseCase.isAuthenticated) null else accountRepository.credentials.orElse(null)
        // The error callback resumes with null instead of throwing, so a failed fetch only makes
        // onShowFeedback stop early.
        GetPostRideDataRequest(whoAmI, rideId, clientUtil.clientDetails, cityManager.getCityInfo()?.cityId,
            { response -> continuation.resume(response) }, { continuation.resume(null) }).send()
    }

    /**
     * Fetches the account with the given failure investigation. Success posts the account response
     * on the event bus. An AuthError is dispatched to the trip state machine, and an APIError goes
     * to apiErrorLiveData through postValue. Any other failure, and any exception thrown here, is
     * dropped.
     */
    fun requestFailureInvestigation(requestFailureInvestigation: RequestFailureInvestigation) = viewModelScope.launch {
        try {
            accountManager.getNetwork(true, null, null, null, requestFailureInvestigation).apply {
                onSuccess { success: NetworkResult.Success<GetAccountResponse> ->
                    iBusProvider.post(success.result)
                }
                onFailure { failure: NetworkResult.Failure<GetAccountResponse> ->
                    when (val exception = failure.exception) {
                        is AuthError -> TripStateMachine.instance.dispatch(AuthErrorEvent::class.java, exception)
                        is APIError   -> apiErrorLiveData.postValue(exception)
                    }
                }
            }
        } catch (e: Exception) {
            // Ignore
        }
    }

    fun requestRideFeedbackDetails(
        rideId: Long,
        explanation: String,
        responseListener: (RideFeedbackDetailsResponse) -> Unit,
        errorListener: ErrorListener
    ) {
        // When the user is not signed in, the method returns without sending a request or calling
        // either listener.
        if (!isUserAuthenticatedUseCase.isUserAuthenticated()) {
            return
        }
        val whoAmI: WhoAmI? = if (isUserJwtAuthenticatedUseCase.isAuthenticated) null else accountRepository.credentials.orElse(null)
        val rideFeedbackRequest = RideFeedbackDetailsRequest(
            whoAmI, rideId, explanation, clientUtil.clientDetails,
            cityManager.getCityInfo()?.cityId, { response -> responseListener(response) }, errorListener
        )
        rideFeedbackRequest.send()
    }

    fun isTripRouteEligible(tripRouteUIModel: TripRouteUIModel): Boolean =
        shouldShowEndTripButtonUseCase.canShowFeedback(tripRouteUIModel)

    /**
     * When the user is not signed in, the method returns without sending a request or resuming the
     * continuation. With a tip amount, a payment nonce is requested first and the tip is sent from
     * its callback.
     */
    fun submitTip(mediator: MapScreenHost, selectedValue: Int?, customAmount: Int?, tipAmount: String?, currency: String, continuation: Continuation<Unit>) {
        logger.debug("POST RIDE TIPPING_DEBUG, selectedValue =  $selectedValue")
        if (!isUserAuthenticatedUseCase.isUserAuthenticated()) {
            return
        }
        val whoAmI: WhoAmI? = if (isUserJwtAuthenticatedUseCase.isAuthenticated) null else accountRepository.credentials.orElse(null)
        if (!tipAmount.isNullOrEmpty()) {
            // The amount string is converted to minor units: "2.50" becomes 250 and "3" becomes
            // 300. "1.005" becomes 100.5, which toInt truncates to 100. A string that is not a
            // number throws here, before any request is made.
            mediator.requestPaymentNonce(PaymentRequest(
                tipAmount.toBigDecimal().movePointRight(2).toInt(),
                currency, false, true), PaymentAction.TIP, null, object : NonceCreationListener {
                override fun onNonceCreated(nonce: NonceDetails?) {
                    sendTipWithNonce(whoAmI, selectedValue, customAmount, nonce, continuation)
                }

                override fun onError(error: Throwable) {
                    logger.warning("Unable to generate nonce")
                    // A nonce failure that carries a cancel request code returns without resuming
                    // the continuation.
                    if (error is NonceCreationException && error.cancelRequestCode != null) return

                    // Without an activity there is nowhere to read the message strings from, so
                    // the method returns without resuming the continuation.
                    val context = mediator.activity ?: return
                    val errorMessage =
                    if(error is TechnicalIssueException) {
                        context.getString(via.rider.infra.R.string.error_server)
                    } else context.getString(hinwech.neumunster.R.string.gpay_regular_error)
                    continuation.resumeWithException(TipSubmissionException(errorMessage))
                }
            })
        } else {
            // A null or empty tip amount skips the nonce step and sends the tip with no nonce.
            sendTipWithNonce(whoAmI, selectedValue, customAmount, null, continuation)
        }
    }

    private fun sendTipWithNonce(
        whoAmI: WhoAmI?, selectedValue: Int?, customAmount: Int?, nonceDetails: NonceDetails?, continuation: Continuation<Unit>
    ) {
        // A custom amount takes precedence: selectedValue 2 with customAmount 500 sends null for
        // the selection and 500 as the custom amount.
        TippingRequest(whoAmI, cityManager.getCityInfo()?.cityId, clientUtil.clientDetails,
            if (customAmount == null) selectedValue else null, customAmount, nonceDetails, { response: TippingResponse ->
                logger.debug("POST RIDE TIPPING_DEBUG, response = $response")
                continuation.resume(Unit)
            }, { error: APIError? ->
                logger.warning("POST RIDE TIPPING_DEBUG, error = $error")
                if (error != null) {
                    continuation.resumeWithException(error)
                } else {
                    // A null error still resumes the continuation with an exception, so the caller
                    // gets a result either way.
                    continuation.resumeWithException(IllegalStateException("Something awful happened"))
                }
            }).send()
    }
}
