/*
 * Shows the legs of a proposed multi-leg trip, with a bottom action button and a shrinking
 * countdown bar for proposals that expire. Leg data comes from TripDetailsViewModel through
 * getResponseObserver, which switches the view between the LOADING, LOADED and ERROR layouts, sets
 * up the call-to-action and starts the countdown for multi-provider proposals. The host should
 * call readIntentExtras, attachActivity and setResultListener before reload, since the proposal
 * fields, the lifecycle scope and the screen-width lookup all rely on them. Heartbeat updates from
 * the view model can end the ride, and timeout, ride end, a chosen action and window detach all
 * stop the timers and reset the view-model screen.
 */
package via.rider.activities.multileg

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import hinwech.neumunster.R

import kotlin.math.roundToLong

import kotlinx.coroutines.launch

import via.analytics.tracker.base.AnalyticsTracker
import via.rider.ViaRiderApplication
import via.rider.activities.RiderActivity
import via.rider.activities.tickets.RemoteTicketsActivity
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.logs.tickets.BuyTicketClickAnalyticsEvent
import via.rider.analytics.logs.trip.publictransport.PublicTransportBuyTicketAnalyticsEvent
import via.rider.components.components.CountDownTimer2
import via.rider.databinding.MultiLegDetailsLayoutBinding
import via.rider.features.authentication.domain.AuthenticationServiceProvider
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.frontend.entity.directions.CallToAction
import via.rider.frontend.entity.directions.MultiLeg
import via.rider.frontend.entity.directions.MultiLegViewWrapper
import via.rider.frontend.entity.intermodal.InterModalData
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.request.LegsDetailsFlowType
import via.rider.frontend.response.LegDetailsResponse
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.LocaleUtils
import via.rider.model.multileg.EtaMarkerData
import via.rider.model.multileg.VehicleLiveDataState
import via.rider.util.DialogUtils
import via.rider.util.ExternalAppLauncher
import via.rider.util.ViewVisibilityAnimator
import via.rider.util.findFragmentActivity

class MultiLegDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        val logger = ViaLogger.getLogger(MultiLegDetailsView::class.java)
    }

    /**
     * Visible layouts for the legs request; applyState maps each value to a set of child
     * visibilities.
     */
    enum class State {
        LOADING,
        LOADED,
        ERROR
    }

    /**
     * Callbacks to the host; onProposalTimeout, onRideFinished and onActionSelected each arrive
     * after the timers are cancelled and the view-model screen is reset.
     */
    interface ResultListener {
        fun onRideFinished()
        fun onProposalTimeout()
        fun onLegsLoaded(legs: List<MultiLeg>)
        fun onActionSelected(action: String)
    }

    private val viewModel: TripDetailsViewModel
    private val analyticsTracker: AnalyticsTracker = AnalyticsEntryPoint.get().analyticsTracker()
    private val binding: MultiLegDetailsLayoutBinding

    /**
     * Keeps startTimerIfNeeded from starting a second countdown when leg responses repeat; only
     * reload and resetState clear it.
     */
    private var timerStarted = false
    private var pendingAction: String? = null
    private var resultListener: ResultListener? = null
    private var interModalData: InterModalData? = null
    private var proposalUuid: String? = null
    private var numberOfPassengers: Int? = null
    private var loading = true
    private var progressAnimator: ValueAnimator? = null
    private var proposalType: String? = null
    private var proposalId: Long? = null
    private var proposalPosition: Int? = null
    /**
     * Full proposal lifetime from the intent; null or zero means no countdown runs.
     */
    private var timerDurationSeconds: Double? = null
    private var timerRemainsSeconds: Long? = null
    /**
     * Wall-clock time when the intent extras were read, used to subtract the time that has already
     * passed from the remaining proposal time.
     */
    private var startTimeMillis = 0L
    private var proposalTimer: ProposalTimer? = null
    private var flowSource: String? = null
    private var liveEtaRequested = false
    private var requestId: String? = null
    /**
     * Null until attachActivity; heartbeat collection, the screen-width lookup and the dialogs all
     * use it.
     */
    private var activity: RiderActivity? = null

    init {
        // The context must be a FragmentActivity or this cast throws, and the view model is shared
        // with that activity.
        viewModel = ViewModelProvider(context as FragmentActivity).get(TripDetailsViewModel::class.java)
        binding = MultiLegDetailsLayoutBinding.inflate(LayoutInflater.from(context), this, false)
        binding.headerView.setOnClosedListener { this.handleProposalTimeout() }
        addView(binding.getRoot())
        // At construction activity is still null, so this returns without collecting; collection
        // begins from attachActivity.
        this.observeHeartBeats()
    }

    private fun isCancelRide(proposalType: String?) = proposalType == "CANCEL_RIDE"

    private val isMultiProviderProposal: Boolean
        get() = ("multi_providers" == proposalType)

    private fun isBuyTicketType(buttonType: String?): Boolean {
        return buttonType == "BUY_TICKET"
    }

    private fun fetchLegs(isReload: Boolean) {
        var errorObserver: Observer<Exception>? = null
        // Only the first load shows an error dialog; with isReload set, errorObserver stays null.
        if (!isReload) {
            errorObserver = getErrorObserver()
        }
        if (proposalUuid != null) {
            val isStartTrip = false
            // Sends the current ride status from interModalData, so after a BOARDED heartbeat the
            // request carries the new status.
            viewModel.loadLegs(
                context, proposalUuid!!, null,
                null, getResponseObserver(), null,
                errorObserver, interModalData?.rideStatus, liveEtaRequested, !isReload,
                isStartTrip, numberOfPassengers, LegsDetailsFlowType.NEXT_RIDES
            )
        }
    }

    private fun observeHeartBeats() {
        val lifecycleOwner = activity
        if (lifecycleOwner == null) return
        // Each call launches another collector in the activity's lifecycleScope, which stops with
        // that lifecycle.
        val scope = lifecycleOwner.lifecycleScope
        scope.launch {
            viewModel.heartbeatFlow.collect { rideState -> onRideStateChanged(rideState) }
        }
    }

    /**
     * Reached from the header's close control and from the error dialog's button.
     */
    private fun handleProposalTimeout() {
        resetState()
        viewModel.resetScreen()
        resultListener?.onProposalTimeout()
    }

    private fun startProposalTimer(duration: Long, currentTimeFraction: Long, observer: Observer<Boolean>) {
        logger.debug("onProposalTimerStarted new: show progress currentTimeFraction: $currentTimeFraction")
        // The bar spans the screen width less one margin on each side, e.g. 1080 px with a 16 px
        // margin gives 1048 px.
        val maxWidth = getScreenWidth() - resources.getDimensionPixelOffset(R.dimen.margin_left_ab_style) * 2
        val offset = -maxWidth
        // With animations off, a tick-based ProposalTimer resizes the bar instead of a
        // ValueAnimator.
        if (!ViewVisibilityAnimator.areAnimationsEnabled(context)) {
            this.proposalTimer = ProposalTimer(duration, this, maxWidth, observer)
            this.proposalTimer!!.adjustRemaining(currentTimeFraction)
            this.proposalTimer!!.start()
        } else {
            // offset is -maxWidth, so this animates from the full width down to 0.
            val widthAnimator = ValueAnimator.ofInt(-offset, 0)
            this.progressAnimator = widthAnimator
            this.progressAnimator!!.interpolator = LinearInterpolator()
            this.progressAnimator!!.addUpdateListener({ value -> updateProgressWidth(value) })
            this.progressAnimator!!.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    binding.flProposalProgressContainer.setVisibility(VISIBLE)
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Also runs when resetState cancels the animator, because ValueAnimator.cancel
                    // ends the animation too.
                    observer.onChanged(true)
                }
            })
            this.progressAnimator!!.setDuration(duration)
            // Jumps the animation ahead by the time already elapsed, so the bar starts partly
            // shrunk.
            this.progressAnimator!!.setCurrentPlayTime(currentTimeFraction)
            this.progressAnimator!!.start()
        }
    }

    private fun updateProgressWidth(valueAnimator: ValueAnimator) {
        val animatedValue = valueAnimator.getAnimatedValue() as Int
        val layoutParams = binding.progressBar.getLayoutParams()
        layoutParams.width = animatedValue
        binding.progressBar.setLayoutParams(layoutParams)
    }

    private fun setAcceptProposalsAction() {
        binding.actionButton.setOnClickListener(OnClickListener { performAction("ACCEPT_PROPOSALS") })
        // Records the chosen action, like the other call-to-action setters.
        this.pendingAction = "book"
    }

    private fun setResetToInitialAction(proposalId: String?, numberOfLegs: Int, confirmText: String?) {
        binding.actionButton.setOnClickListener(OnClickListener {
            val analyticEvent = PublicTransportBuyTicketAnalyticsEvent(
                false, proposalId,
                numberOfLegs, confirmText
            )
            // The false flag marks the in-app reset path; the external-launch path below sends
            // true.
            AnalyticsEntryPoint.get().analyticsTracker().track(analyticEvent)
            performAction("RESET_TO_INITIAL")
        })
        this.pendingAction = "dismiss"
    }

    /**
     * Checks in order: no action hides the button, BUY_TICKET opens web verification, CANCEL_RIDE
     * hides the button, no URL and no package gives accept (multi-provider) or reset, and anything
     * else launches the app or URL.
     */
    private fun setCallToAction(callToAction: CallToAction?, numberOfLegs: Int, requestId: String?, proposal: String?) {
        if (callToAction == null) {
            setActionButtonVisible(false)
            return
        }

        // An empty button text leaves the button text and visibility as applyState(LOADED) left
        // them.
        if (!callToAction.buttonText.isNullOrEmpty()) {
            binding.actionButton.setText(callToAction.buttonText)
            binding.actionButtonLabel.setText(callToAction.buttonText)
            setActionButtonVisible(true)
        }
        if (isBuyTicketType(callToAction.type)) {
            binding.actionButton.setOnClickListener(OnClickListener {
                val authenticationService = AuthenticationServiceProvider.instance

                val account = authenticationService.getService().getUserId()
                val analyticEvent =
                    BuyTicketClickAnalyticsEvent(AccessFromScreenEnum.BookRide, account)
                analyticsTracker.track(analyticEvent)
                fetchWebVerification(requestId, proposal)
            })
            this.pendingAction = "buy_ticket"
            return
        }
        if (isCancelRide(callToAction.type)) {
            setActionButtonVisible(false)
        } else if ((callToAction.url.isNullOrEmpty()) && (callToAction.packageName.isNullOrEmpty())) {
            if (this.isMultiProviderProposal) {
                setAcceptProposalsAction()
                return
            }
            setResetToInitialAction(this.proposalUuid, numberOfLegs, callToAction.buttonText)
        } else {
            binding.actionButton.setOnClickListener(OnClickListener {
                val analyticsEvent = PublicTransportBuyTicketAnalyticsEvent(
                    true, proposalUuid,
                    numberOfLegs, callToAction.buttonText
                )
                AnalyticsEntryPoint.get().analyticsTracker().track(analyticsEvent)
                val baseActivity: FragmentActivity? = context.findFragmentActivity()
                ExternalAppLauncher.launchAppOrUrl(
                    baseActivity,
                    callToAction.packageName, callToAction.url
                )
            })
            this.pendingAction = "open_url"
        }
    }

    private fun setActionButtonVisible(visible: Boolean) {
        binding.rlBtnAction.setVisibility(if (visible) VISIBLE else GONE)
    }

    private fun startTimerIfNeeded() {
        if (timerStarted) return
        // Stops when the duration is null or not positive.
        if ((timerDurationSeconds ?: return) <= 0) return

        timerStarted = true
        // Despite its name this holds the full duration in milliseconds.
        val secondsToExpiry = timerDurationSeconds!!.roundToLong() * 1000

        if (timerRemainsSeconds == null) {
            timerRemainsSeconds = timerDurationSeconds?.roundToLong()
        }

        val timerDuration = timerRemainsSeconds!! * 1000
        // Milliseconds still left now. Example: 60 s duration, 45 s remaining, 5 s since
        // readIntentExtras gives 45000 - 5000 = 40000.
        val currentTimeFraction = timerDuration - (java.lang.System.currentTimeMillis() - startTimeMillis)
        logger.debug("timerDuration: $timerDurationSeconds, secondsToExpiry: $secondsToExpiry, timerRemainsSeconds: $timerRemainsSeconds")
        // The play time passed is the elapsed share of the full duration: 60000 - 40000 = 20000,
        // so the bar starts at two thirds width; the no-op observer leaves the timeout to the
        // host.
        startProposalTimer(
            secondsToExpiry,
            secondsToExpiry - currentTimeFraction,
            Observer {}
        )
    }

    /**
     * The proposalUuid parameter goes to the view model while the intent data uses the field of
     * the same name.
     */
    private fun fetchWebVerification(requestId: String?, proposalUuid: String?) {
        val locale = LocaleUtils.getLocale(getContext())
        viewModel.fetchWebVerification(
            locale, proposalUuid,
            { webVerificationResponse ->
                if (webVerificationResponse == null || TextUtils.isEmpty(webVerificationResponse.url)) {
                    DialogUtils.showAlert(activity, getStringById(via.rider.infra.R.string.error_server))
                } else {
                    val lifecycleOwner = activity
                    lifecycleOwner?.startActivityWithAnimation(
                        RemoteTicketsActivity.createIntent(
                            context, RemoteTicketsActivity.RemoteTicketsActivityIntentData(
                                webVerificationResponse.title,
                                webVerificationResponse.url, webVerificationResponse.javaScriptAllowedDomains?.let { ArrayList(it) },
                                AccessFromScreenEnum.Booking, null, requestId,
                                proposalId.toString(), this.proposalUuid, null, null,
                                false, null, null, null
                            )
                        )
                    )
                }
            }, { e ->
                logger.warning("startTicketsActivity.onError - $e")
                // Falls back to the generic server error when the exception has no message.
                val errorMessage = if (TextUtils.isEmpty(e.message)) context.getString(via.rider.infra.R.string.error_server) else e.message
                DialogUtils.showAlertWithListener(activity, errorMessage, null)
            }
        )
    }

    private fun getErrorObserver(): Observer<Exception> {
        return Observer { e: Exception ->
            logger.warning("Failed to get multi leg response", e)
            DialogUtils.showAlertWithListener(
                activity,
                if (TextUtils.isEmpty(e.message)) context.getString(via.rider.infra.R.string.error_server) else e.message,
                DialogInterface.OnClickListener { dialog, which ->
                    this@MultiLegDetailsView.handleProposalTimeout()
                })
        }
    }

    private fun getResponseObserver(): Observer<Pair<LegDetailsResponse, TripRouteUIModel?>> {
        return Observer { pair ->
            val data = pair.first
            val details = pair.second
            // The active leg is the first with live vehicle data; null is passed on when none has
            // any.
            val activeLeg = data.legs
                ?.firstOrNull {
                    it.liveVehicleData.isNullOrEmpty() == false
                }

            // Update active leg details
            viewModel.updateActiveLegDetails(activeLeg)
            val legData: MutableList<MultiLegViewWrapper> = mutableListOf()
            val pickActivePdlData: MutableList<String> = ArrayList()
            val legs = data.legs
            // Null and empty leg lists are both treated as a failure.
            if (legs?.isEmpty() != false) {
                applyState(State.ERROR)
                // Retrying uses the non-reload path, so another failure shows the error dialog
                // again.
                binding.retryButton.setOnClickListener { fetchLegs(false) }
                if (this.isMultiProviderProposal) {
                    // The countdown still starts on error so a multi-provider proposal keeps its
                    // expiry.
                    startTimerIfNeeded()
                }
                return@Observer
            }

            for (leg in legs) {
                leg.type?.let {
                    pickActivePdlData.add(it)
                    if (leg.isCurrent == true) {
                        leg.type
                    }
                }
                legData.add(
                    MultiLegViewWrapper(
                        leg, false, false, null,
                        (viewModel.stateLiveData.value as EtaMarkerData?)
                            ?.vehicleLiveDataState == VehicleLiveDataState.Live
                    )
                )
            }

            // LOADED makes the action row visible before setCallToAction may hide it again.
            applyState(State.LOADED)

            // Equals the number of legs, since one wrapper is added per leg.
            val legsLength = legData.size
            setCallToAction(
                data.callToAction, legsLength, this.requestId,
                proposalUuid
            )

            if (data.footerBanner?.message != null) {
                binding.footerBanner.text = data.footerBanner?.message.orEmpty()
                // A banner without an icon keeps whatever icon the banner view already shows.
                data.footerBanner?.icon?.let {
                    binding.footerBanner.icon = it
                }
                binding.footerBanner.setVisibility(VISIBLE)
            } else {
                binding.footerBanner.setVisibility(GONE)
            }

            resultListener?.onLegsLoaded(legs)

            if (this.isMultiProviderProposal) {
                // Starts after the legs are shown; a later response does not restart it while
                // timerStarted is set.
                startTimerIfNeeded()
            }
        }
    }

    private fun getScreenWidth(): Int {
        // Requires attachActivity first; with activity null the cast to WindowManager throws.
        val windowManager = activity?.getSystemService(
            Context.WINDOW_SERVICE
        ) as WindowManager
        val display = windowManager.getDefaultDisplay()
        val size = Point()
        display.getSize(size)
        return size.x
    }

    /**
     * Clears the flags and cancels whichever of the two timers startProposalTimer created.
     */
    private fun resetState() {
        loading = false
        timerStarted = false
        progressAnimator?.cancel()
        proposalTimer?.cancel()
    }

    private fun applyState(state: State) {
        when (state) {
            State.ERROR -> {
                // The header, and with it its close control, is hidden on error; the error dialog
                // and retry button remain.
                binding.headerView.setVisibility(GONE)
                binding.legsRecyclerView.setVisibility(GONE)
                binding.rlBtnAction.setVisibility(GONE)
                binding.actionButton.setVisibility(GONE)
                binding.errorView.setVisibility(VISIBLE)
            }
            State.LOADING -> {
                binding.headerView.setVisibility(VISIBLE)
                // INVISIBLE keeps the list's layout space while loading, unlike GONE in the error
                // state.
                binding.legsRecyclerView.setVisibility(INVISIBLE)
                binding.rlBtnAction.setVisibility(GONE)
                binding.actionButton.setVisibility(GONE)
                binding.errorView.setVisibility(GONE)
            }
            State.LOADED -> {
                binding.headerView.setVisibility(VISIBLE)
                binding.legsRecyclerView.setVisibility(VISIBLE)
                binding.rlBtnAction.setVisibility(VISIBLE)
                binding.actionButton.setVisibility(VISIBLE)
                binding.errorView.setVisibility(GONE)
            }
        }
    }

    private fun finishRide() {
        resetState()
        viewModel.resetScreen()
        resultListener?.onRideFinished()
    }

    /**
     * Same teardown as finishRide and handleProposalTimeout, then the host receives the action
     * string.
     */
    private fun performAction(action: String) {
        resetState()
        viewModel.resetScreen()
        resultListener?.onActionSelected(action)
    }

    fun getStringById(stringId: Int): String {
        // Reads from the application's localized resources, not from this view's context.
        return ViaRiderApplication.getInstance().localizedResources.getString(stringId)
    }

    fun reload(liveEtaRequested: Boolean) {
        // Clearing timerStarted lets the next successful response start a fresh countdown.
        loading = true
        timerStarted = false
        this.liveEtaRequested = liveEtaRequested
        applyState(State.LOADING)

        // Removing the item animator stops list change animations while the legs are replaced.
        binding.legsRecyclerView.setItemAnimator(null)

        // Both this request and the next-rides request below deliver to a response observer, and
        // each response re-runs the loaded-state setup.
        fetchLegs(false)
        if (proposalUuid != null) {
            val isStartTrip = false
            viewModel.loadNextRidesLegs(
                context, proposalUuid!!, this.proposalUuid,
                null, getResponseObserver(), isStartTrip, numberOfPassengers,
                LegsDetailsFlowType.NEXT_RIDES
            )
        }
    }

    fun onRideStateChanged(rideState: HeartbeatInfo) {
        val currentRideState = interModalData?.rideStatus
        val nextInterModalData = rideState.interModalData
        val nextRideState = rideState.rideStatus
        // Acts only when a status was already known and the heartbeat reports a different one.
        if (currentRideState != null && currentRideState != nextRideState) {
            // A missing status after a known one means the ride ended. Example: BOARDED followed
            // by a heartbeat with no status calls finishRide.
            if (nextRideState == null) {
                logger.info("Finished ride, close the activity")
                finishRide()
                return
            } else if (nextRideState == RideStatus.BOARDED) {
                logger.info("Boarded the ride, update legs")
                // Other status changes are ignored and leave interModalData as it was, so later
                // heartbeats are still compared with the old status.
                this.interModalData = nextInterModalData
            }
        }
    }

    fun attachActivity(parentActivity: RiderActivity, calledFromActivity: Boolean) {
        this.activity = parentActivity
        // Starts heartbeat collection now that a lifecycle owner exists; calledFromActivity is not
        // read.
        observeHeartBeats()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the timers and resets the screen without notifying the listener.
        resetState()
        viewModel.resetScreen()
    }

    fun setResultListener(listener: ResultListener) {
        this.resultListener = listener
    }

    fun readIntentExtras(intent: Intent?) {
        // A null intent or one without extras leaves every field unchanged.
        if (intent == null) return
        val bundle = intent.extras ?: return
        proposalUuid = bundle.getString("proposal_uuid", null)
        val numberOfPassengers = bundle.getInt("number_of_passengers")
        // getInt returns 0 when the key is missing, and 0 is stored as null.
        this.numberOfPassengers = if (numberOfPassengers == 0) null else numberOfPassengers
        interModalData = bundle.getSerializable("inter_modal_data") as InterModalData?
        proposalType = bundle.getString("proposal_type", "multi_leg_public_transportation")
        proposalId = bundle.getLong("proposal_id")
        proposalPosition = bundle.getInt("PROPOSAL_POSITION")
        // Missing timer keys read as 0, so no countdown starts and startTimerIfNeeded uses 0
        // remaining seconds.
        timerDurationSeconds = bundle.getDouble("PROPOSAL_TIMER_DURATION")
        timerRemainsSeconds = bundle.getLong("PROPOSAL_TIMER_REMAINS_SECONDS")
        // Reference time for how much of the remaining proposal time has passed when the timer
        // starts.
        startTimeMillis = java.lang.System.currentTimeMillis()
        requestId = bundle.getString("request_id")
        flowSource = "next_rides"
    }

    /**
     * Countdown used when animations are off, ticking every 1000 ms and shrinking the bar in
     * proportion to the time left.
     */
    private class ProposalTimer(
        private val duration: Long,
        private val view: MultiLegDetailsView,
        private val width: Int,
        private val observer: Observer<Boolean>,
    ) : CountDownTimer2(duration, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            view.binding.flProposalProgressContainer.setVisibility(View.VISIBLE)
            // Width scales with the time left, e.g. 1000 px with 15000 of 60000 ms left gives 250
            // px.
            val newWidth = (width * (millisUntilFinished.toDouble() / this.duration)).toInt()
            val layoutParams = view.binding.progressBar.getLayoutParams()
            layoutParams.width = newWidth
            view.binding.progressBar.setLayoutParams(layoutParams)
        }

        override fun onFinish() {
            // Gives the same completion signal as the animator's onAnimationEnd.
            observer.onChanged(true)
        }
    }
}
