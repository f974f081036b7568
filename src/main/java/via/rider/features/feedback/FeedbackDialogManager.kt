/*
 * Runs the post-ride feedback flow: a rate-and-tip dialog and, after a rating is submitted, an
 * optional suggestions dialog. Dialog callbacks go to two inner listener classes, which call
 * FeedbackViewModel, the repositories, analytics and TripStateMachine events. A rating is
 * submitted by suspending on a callback-style view model call, and its result decides whether the
 * suggestions dialog opens. A tip, if chosen, is sent afterwards in a child coroutine. The fields
 * rateDialog, suggestionsDialog and lastRate are shared between these steps, so a rate dialog must
 * be cleared before another one can be shown.
 */
package via.rider.features.feedback

import javax.inject.Inject

import kotlin.coroutines.suspendCoroutine
import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import via.analytics.events.EventType
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.activities.RiderActivity
import via.rider.analytics.legacy.LegacyAnalyticsEvent
import via.rider.dialog.RateYourRideAndTippingDialog
import via.rider.dialog.SuggestionsDialog
import via.rider.features.authentication.domain.GetUserIdUseCase
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase
import via.rider.features.feedback.analytics.FeedbackAnalyticsEvent
import via.rider.frontend.entity.ride.FeedbackLabel
import via.rider.frontend.entity.ride.RiderFeedbackDetailsOptions
import via.rider.frontend.error.AuthError
import via.rider.frontend.error.NoSuchRide
import via.rider.frontend.error.RideStatusError
import via.rider.frontend.error.TException
import via.rider.frontend.response.PostRideDataResponse
import via.rider.frontend.response.RideFeedbackDetailsResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.infra.model.RequestFailureInvestigation
import via.rider.infra.utils.ConnectivityUtils
import via.rider.infra.utils.KeyboardUtils
import via.rider.interfaces.FeedbackListener
import via.rider.interfaces.MapScreenHost
import via.rider.model.RideFeedbackParcel
import via.rider.repository.LastFeedbackRepository
import via.rider.repository.RideFeedbackSQLRepository
import via.rider.repository.RideRepository
import via.rider.repository.UserHelpInfoRepository
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.feedback.OnRateRideCancelledEvent
import via.rider.statemachine.events.feedback.OnRateRideDismissedEvent
import via.rider.statemachine.events.feedback.OnRateRideSubmittedEvent
import via.rider.util.DialogUtils

/**
 * Lives as long as its injected owner and keeps at most one rate dialog reference and one
 * suggestions dialog reference at a time.
 */
@StabilityInferred(parameters = 0)
class FeedbackDialogManager @Inject constructor(
    private val rideRepository: RideRepository,
    private val lastFeedbackRepository: LastFeedbackRepository,
    private val rideFeedbackSQLRepository: RideFeedbackSQLRepository,
    private val userHelpInfoRepository: UserHelpInfoRepository,
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
    private val getUserIdUseCase: GetUserIdUseCase,
    private val analyticsTracker: AnalyticsTracker
) {
    /**
     * Written on submit, with a null rate stored as 0. It is read by hasNonZeroRate to allow the
     * suggestions dialog and reset to 0 at the end of each result handling.
     */
    private var lastRate: Int? = null
    private var lastMessage: String? = null
    private var feedbackSent = false

    /**
     * While this is non-null, showRateYourRideDialog returns at once. It is cleared by
     * dismissRateDialog, onRideFeedbackFailed and handleRideFeedbackResult.
     */
    private var rateDialog: RateYourRideAndTippingDialog? = null
    /**
     * Its showing state stops handleRideFeedbackResult from opening a second suggestions dialog.
     */
    private var suggestionsDialog: SuggestionsDialog? = null

    companion object {
        private val LOG = ViaLogger.getLogger(FeedbackDialogManager::class.java)

        /**
         * Clears ride data only while the activity is alive. Unlike onRideFeedbackFailed, it skips
         * the reset for a finishing activity.
         */
        private fun resetViewModelIfActive(activity: RiderActivity, viewModel: FeedbackViewModel) {
            if (!activity.isFinishing) {
                viewModel.clearRideData()
            }
        }
    }

    /**
     * The rating goes through Kotlin's nullable toString, so rate 4 is sent as "4" and a null rate
     * as "null".
     */
    private fun trackRideReview(parcel: RideFeedbackParcel, rate: Int?) {
        analyticsTracker.track(
            LegacyAnalyticsEvent(
                name = "RideReview",
                type = EventType.Other,
                parameters = mapOf(
                    "ride_id" to parcel.rideId.toString(),
                    "review_skipped" to "No",
                    "review_rating" to rate.toString(),
                ),
            )
        )
    }

    private fun trackRateDialogImpression(parcel: RideFeedbackParcel) {
        // Track review impression
        analyticsTracker.track(
            LegacyAnalyticsEvent(
                name = "ride_review_impression",
                type = EventType.Other,
                parameters = mapOf(
                    "ride_id" to parcel.rideId.toString(),
                ),
            )
        )
    }

    /**
     * A skipped review is reported under the same event name as a real review, with the rating
     * fixed at "-1".
     */
    private fun trackReviewSkipped(parcel: RideFeedbackParcel) {
        analyticsTracker.track(
            LegacyAnalyticsEvent(
                name = "RideReview",
                type = EventType.Other,
                parameters = mapOf(
                    "ride_id" to parcel.rideId.toString(),
                    "review_skipped" to "Yes",
                    "review_rating" to "-1",
                    "ride_id" to parcel.rideId.toString(),
                ),
            )
        )
    }

    /**
     * Forwards every submitted field unchanged to FeedbackAnalyticsEvent. Building the event's
     * parameters is left to that class.
     */
    private fun trackFeedbackSubmitted(
        parcel: RideFeedbackParcel,
        rate: Int?,
        labels: List<FeedbackLabel>?,
        comment: String?,
        selectedTipText: String?,
        isOptedOut: Boolean?,
        tipAmount: String?,
    ) {
        analyticsTracker.track(
            FeedbackAnalyticsEvent(
                parcel = parcel,
                rate = rate,
                labels = labels,
                comment = comment,
                selectedTipText = selectedTipText,
                isOptedOut = isOptedOut,
                tipAmount = tipAmount,
            )
        )
    }

    /**
     * Checks only for null, so an empty inner options collection still counts as having options.
     */
    private fun hasSuggestionOptions(options: RiderFeedbackDetailsOptions?): Boolean {
        return options != null && options.options != null
    }

    private fun isRateDialogShowing(): Boolean {
        return rateDialog?.isShowing ?: false
    }

    /**
     * True for any rating other than null and 0. After a submit with rate 5 it is true; after a
     * null rate, stored as 0, it is false.
     */
    private fun hasNonZeroRate(): Boolean {
        return lastRate != null && lastRate != 0
    }

    private fun isSuggestionsDialogShowing(): Boolean {
        return suggestionsDialog?.isShowing ?: false
    }

    /**
     * Called on the main dispatcher after a successful rating submit. It closes an unsubmitted
     * rate dialog, then picks one branch in order: report a failure investigation, open
     * suggestions, or report that no rate screen is showing. Example: options present, lastRate 0
     * and showingRate true match no branch, so nothing is shown or reported.
     */
    private fun handleRideFeedbackResult(
        activity: RiderActivity,
        viewModel: FeedbackViewModel,
        rideId: Long,
        options: RiderFeedbackDetailsOptions?,
        showingRate: Boolean
    ) {
        // The view model reset is posted 200 ms ahead, so it runs after this method returns, even
        // when a suggestions dialog is opened below.
        Handler(Looper.getMainLooper()).postDelayed({
            resetViewModelIfActive(activity, viewModel)
        }, 200L)

        // A dialog flagged as submitted (a tip was chosen) is left open so the tip coroutine's
        // finally block can settle it.
        if (isRateDialogShowing() && rateDialog?.isSubmitted() == false) {
            rateDialog?.dismissDialog()
            rateDialog = null
        }
        KeyboardUtils.hideKeyboard(activity)

        // A suggestions dialog that is already showing, or a finishing activity, takes priority
        // over opening a new one.
        if (isSuggestionsDialogShowing() || activity.isFinishing) {
            viewModel.requestFailureInvestigation(
                RequestFailureInvestigation(
                    FeedbackDialogManager::class.java,
                    "onRideFeedbackResult::mSuggestionDialog.isShowing"
                )
            )
        } else if (hasSuggestionOptions(options) && hasNonZeroRate()) {
            val dialog = SuggestionsDialog(
                activity,
                options,
                SuggestionsEventHandler(activity, viewModel, rideId)
            )
            // Not cancelable, so it closes only through the listener's onClose or after a details
            // response.
            dialog.setCancelable(false)
            suggestionsDialog = dialog
            dialog.show()
        } else if (!showingRate) {
            LOG.info("Ride feedback message = $lastMessage")
            viewModel.requestFailureInvestigation(
                RequestFailureInvestigation(
                    FeedbackDialogManager::class.java,
                    "onRideFeedbackResult::!showingRate"
                )
            )
        }
        // Reset so that a later result never reuses this rating to open suggestions.
        lastRate = 0
    }

    /**
     * Serves both as cleanup after a dismissal and as the alert button action for fatal submit
     * errors. It always clears ride data and reports an investigation, but dismisses the rate
     * dialog only for a live activity.
     */
    fun onRideFeedbackFailed(activity: Activity, viewModel: FeedbackViewModel) {
        if (!activity.isFinishing && isRateDialogShowing()) {
            rateDialog?.dismiss()
            rateDialog = null
        }
        KeyboardUtils.hideKeyboard(activity)
        viewModel.clearRideData()
        viewModel.requestFailureInvestigation(
            RequestFailureInvestigation(
                FeedbackDialogManager::class.java,
                "onRideFeedbackResultFailed"
            )
        )
    }

    /**
     * Builds the dialog before checking the activity. If the activity is null, finishing or the
     * dialog is already showing, it dispatches OnRateRideCancelledEvent instead of showing, and
     * rateDialog keeps the unshown instance.
     */
    fun showRateYourRideDialog(
        mediator: MapScreenHost,
        viewModel: FeedbackViewModel,
        postRideDataResponse: PostRideDataResponse?,
        parcel: RideFeedbackParcel
    ) {
        if (rateDialog != null) return
        // The ride id is stored before any showing check, so it is recorded even when the dialog
        // ends up cancelled.
        lastFeedbackRepository.setLastRideId(parcel.rideId)
        val listener = RateYourRideListener(viewModel, mediator, parcel)
        rateDialog = RateYourRideAndTippingDialog(mediator.activity, postRideDataResponse, listener)
        rateDialog?.setCancelable(false)
        rateDialog?.setRideId(parcel.rideId)
        val activity = mediator.activity
        if (activity != null && !activity.isFinishing &&
            rateDialog?.isShowing == false
        ) {
            LOG.debug("showRateYourRideDialog: showing")
            rateDialog?.show()
            trackRateDialogImpression(parcel)
        } else {
            TripStateMachine.instance.dispatch(OnRateRideCancelledEvent::class.java)
        }
    }

    /**
     * Clears the reference even when the dialog is not showing. If dismiss throws, the error is
     * logged and the assignment to null is skipped.
     */
    fun dismissRateDialog() {
        try {
            if (rateDialog?.isShowing == true) {
                rateDialog?.dismiss()
            }
            rateDialog = null
        } catch (t: Throwable) {
            LOG.warning("failed to dismiss dialog - rate your ride dialog is null", t)
        }
    }

    /**
     * An inner class so it can read and drive the manager's suggestionsDialog. It is bound to one
     * ride id per dialog.
     */
    private inner class SuggestionsEventHandler(
        private val activity: RiderActivity,
        private val viewModel: FeedbackViewModel,
        private val rideId: Long
    ) : SuggestionsDialog.SuggestionsDialogListener {
        /**
         * Closing the dialog counts as a completed flow with no suggestion picked, and is reported
         * through a failure investigation.
         */
        override fun onClose() {
            if (isSuggestionsDialogShowing()) {
                suggestionsDialog?.dismissIfShowing()
            }
            LOG.info("Ride feedback message = $lastMessage")
            viewModel.requestFailureInvestigation(
                RequestFailureInvestigation(
                    SuggestionsEventHandler::class.java,
                    "onRideFeedbackResult::onDialogDismissed"
                )
            )
        }

        /**
         * When offline, no request is sent; the connection error dialog's button re-enables the
         * options so the rider can pick again.
         */
        override fun onSuggestionSelected(explanation: String) {
            if (!ConnectivityUtils.isConnected(activity)) {
                DialogUtils.showConnectionErrorWithListener(activity) { _, _ ->
                    onSuggestionsNegativeButton()
                }
                return
            }
            LOG.debug("'$explanation' is clicked")
            viewModel.requestRideFeedbackDetails(
                rideId,
                explanation,
                { response ->
                    handleFeedbackDetails(activity, viewModel, response)
                },
                { error ->
                    handleDetailsError(activity, error)
                }
            )
        }

        private fun onSuggestionsNegativeButton() {
            if (isSuggestionsDialogShowing()) {
                suggestionsDialog?.enableOptions()
            }
        }

        /**
         * The suggestions dialog is dismissed before the null check, so a null response still
         * closes it. Non-empty feedback text is shown as an alert with a no-op button; an empty or
         * null text is reported instead.
         */
        private fun handleFeedbackDetails(
            activity: RiderActivity,
            viewModel: FeedbackViewModel,
            response: RideFeedbackDetailsResponse?
        ) {
            if (!activity.isFinishing && isSuggestionsDialogShowing()) {
                suggestionsDialog?.dismiss()
            }
            if (response == null) return
            val message = response.feedbackText
            if (!message.isNullOrEmpty()) {
                DialogUtils.showAlertWithListener(activity, message) { _, _ -> }
            } else {
                viewModel.requestFailureInvestigation(
                    RequestFailureInvestigation(
                        SuggestionsEventHandler::class.java,
                        "OnRideFeedbackDetailsResponse::else"
                    )
                )
            }
        }

        /**
         * Auth errors go to the state machine. Any other API error is shown with a button that
         * re-enables the suggestion options for a retry.
         */
        private fun handleDetailsError(activity: RiderActivity, error: APIError) {
            if (error is AuthError) {
                TripStateMachine.instance.dispatch(AuthErrorEvent::class.java, error)
            } else {
                activity.showApiError(error) { _, _ ->
                    retrySuggestionsDialog()
                }
            }
        }

        private fun retrySuggestionsDialog() {
            if (isSuggestionsDialogShowing()) {
                suggestionsDialog?.enableOptions()
            }
        }
    }

    /**
     * Holds the view model, host and ride parcel for one rate dialog, and turns its dismiss and
     * submit callbacks into manager actions.
     */
    private inner class RateYourRideListener(
        private val viewModel: FeedbackViewModel,
        private val mediator: MapScreenHost,
        private val parcel: RideFeedbackParcel
    ) : FeedbackListener {
        /**
         * Order matters: analytics and the sent flag are recorded first, then local state and the
         * ride are cleared, and OnRateRideDismissedEvent is dispatched last. The help info's
         * lastRideId is reset to -1 only when the user is authenticated and both the user id and
         * the help info exist.
         */
        override fun onRateDismissed() {
            LOG.debug("onRateDismissed")
            trackReviewSkipped(parcel)
            rideFeedbackSQLRepository.setFeedbackSent(parcel.rideId)
            feedbackSent = true

            if (isUserAuthenticatedUseCase.isUserAuthenticated()) {
                val userId = getUserIdUseCase.getUserId()
                val userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(userId)
                if (userHelpInfo != null && userId != null) {
                    userHelpInfo.lastRideId = -1L
                    userHelpInfoRepository.updateUserHelpInfo(userId, userHelpInfo)
                }
            }

            val activity = mediator.activity
            if (activity != null) {
                onRideFeedbackFailed(activity, viewModel)
            }

            rideRepository.dropIfExist(parcel.rideId)

            analyticsTracker.track(
                LegacyAnalyticsEvent(
                    name = "ride_review_x_button_click",
                    type = EventType.Other,
                    parameters = mapOf(
                        "ride_id" to parcel.rideId.toString(),
                    ),
                )
            )

            TripStateMachine.instance.dispatch(OnRateRideDismissedEvent::class.java)
        }

        override fun onRateSubmit(
            rate: Int?,
            comment: String?,
            labels: List<FeedbackLabel>?,
            selectedTipPos: Int?,
            customAmount: Int?,
            selectedTipText: String?,
            tipAmount: String?,
            currency: String,
            isOptedOut: Boolean?
        ) {
            // A submit with no rating, text, labels or tip of any kind counts as a dismissal.
            // Example: rate null, blank comment, empty labels and null tip fields take the
            // onRateDismissed path.
            if (rate == null && comment.isNullOrBlank() && labels.isNullOrEmpty() && selectedTipPos == null && customAmount == null && selectedTipText.isNullOrBlank() && tipAmount.isNullOrBlank()) {
                onRateDismissed()
                return
            }
            // Runs in viewModelScope, so all the work below, including the tip coroutine, is
            // cancelled when the view model is cleared.
            viewModel.viewModelScope.launch {
                KeyboardUtils.hideKeyboard(mediator.activity)
                LOG.debug("onRateSubmit")
                trackRideReview(parcel, rate)
                // Marking the dialog as submitted keeps handleRideFeedbackResult from dismissing
                // it while the tip is still being sent.
                if (selectedTipPos != null || customAmount != null) {
                    rateDialog?.setSubmitted(true)
                }

                analyticsTracker.track(
                    LegacyAnalyticsEvent(
                        name = "Review rating"
                    )
                )
                trackFeedbackSubmitted(parcel, rate, labels, comment, selectedTipText, isOptedOut, tipAmount)
                lastRate = rate ?: 0
                // Analytics and the submitted event fire before the server call, so they do not
                // depend on whether it succeeds.
                TripStateMachine.instance.dispatch(OnRateRideSubmittedEvent::class.java)

                // Without an activity, neither the feedback call nor the tip is sent.
                val activity = mediator.activity ?: return@launch
                try {
                    // The view model resumes the continuation with a result or an exception. The
                    // call starts on Dispatchers.Default, and execution returns to the scope's
                    // main dispatcher before the result is handled.
                    val r = withContext(Dispatchers.Default) {
                        suspendCoroutine { continuation ->
                            viewModel.onRateSubmitted(
                                parcel, rate, comment, labels, selectedTipPos, customAmount, continuation
                            )
                        }
                    }
                    handleRideFeedbackResult(
                        activity,
                        viewModel,
                        r.rideId,
                        r.options,
                        r.showingRate
                    )
                } catch (error: AuthError) {
                    TripStateMachine.instance.dispatch(AuthErrorEvent::class.java, error)
                } catch (nsr: NoSuchRide) {
                    DialogUtils.showAlertWithListener(activity, nsr.message) { _, _ ->
                        onRideFeedbackFailed(activity, viewModel)
                    }
                } catch (rse: RideStatusError) {
                    DialogUtils.showAlertWithListener(activity, rse.message) { _, _ ->
                        onRideFeedbackFailed(activity, viewModel)
                    }
                } catch (t: TException) {
                    activity.showApiError(t) { _, _ ->
                        onRideFeedbackFailed(activity, viewModel)
                    }
                } catch (error: APIError) {
                    // For a generic API error the dialog is kept and put into its failed state so
                    // the rider can submit again. The other handled errors end in
                    // onRideFeedbackFailed when their alert button is pressed.
                    activity.showApiError(error) { _, _ ->
                        if (isRateDialogShowing()) {
                            rateDialog?.onFeedbackFailed()
                        }
                    }
                }
                // Read in the tip coroutine's finally block. An APIError or IllegalStateException
                // sets it to false so the dialog stays open in its failed state.
                var shouldFinallyDismissDialog = true
                // A tip is sent only when a preset position is selected and the amount is neither
                // null nor "0". Example: tipAmount "0" skips it. It runs even after a handled
                // feedback error.
                if (selectedTipPos != null && tipAmount != null && tipAmount != "0") {
                    // A child of the outer coroutine, so the outer launch completes only after the
                    // tip call finishes.
                    launch {
                        try {
                            suspendCoroutine { continuation ->
                                viewModel.submitTip(mediator, selectedTipPos, customAmount, tipAmount, currency, continuation)
                            }
                        } catch (t: TipSubmissionException) {
                            // A tip error leaves the flag true, so the dialog is still dismissed
                            // after the alert is shown.
                            DialogUtils.showAlert(mediator.activity, t.exceptionMessage)
                        } catch (authError: AuthError) {
                            TripStateMachine.instance.dispatch(AuthErrorEvent::class.java, authError)
                            if (isRateDialogShowing()) {
                                rateDialog?.onFeedbackFailed()
                            }
                        } catch (apiError: APIError) {
                            shouldFinallyDismissDialog = false
                            rateDialog?.onFeedbackFailed()
                            mediator.activity?.showApiError(apiError, null)
                        } catch (e: IllegalStateException) {
                            shouldFinallyDismissDialog = false
                        } finally {
                            // Acts only on a dialog that is still showing. The submitted flag is
                            // always cleared, then the dialog is dismissed (if the activity is
                            // alive) or returned to its failed state.
                            if (isRateDialogShowing()) {
                                rateDialog?.setSubmitted(false)
                                if (shouldFinallyDismissDialog) {
                                    if (!activity.isFinishing) {
                                        dismissRateDialog()
                                    }
                                } else {
                                    rateDialog?.onFeedbackFailed()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
