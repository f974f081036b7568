/*
 * Backs the toolbar's data-binding layout: it turns trip state-machine states, heartbeat ride
 * status and account data into visibility flags, icons and texts, and turns toolbar clicks into
 * state-machine events or UI actions. Visibility for the menu button and payment view comes from
 * combined flows exposed as LiveData, while the other properties are read on demand and refreshed
 * through the Observable callback registry whenever the account changes or a handled activity
 * result arrives. onStateChanged drives the multi-step flows: a WAV toggle goes from confirmation
 * dialog to profile update to feature-toggle refresh, and a persona change goes from a PENDING
 * payload to a choosePersona request whose result is dispatched back as an event. Each network
 * callback ends by dispatching a response, error or AuthError event, so the state machine, not
 * this class, decides the next screen.
 */
package via.rider.viewmodel

import javax.inject.Inject
import dagger.hilt.android.lifecycle.HiltViewModel
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.activity.ComponentActivity
import androidx.annotation.DrawableRes
import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import hinwech.neumunster.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import via.rider.ViaRiderApplication
import via.rider.account.data_manager.AccountManager
import via.rider.activities.listeners.ProfileRequestListener
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.dialog.dialogs.AlertDialogBuilder
import via.rider.features.extra_passengers.di.module.ProposalFlowHelperEntryPoint
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.heartbeat.RideStatusChecker
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.features.proposal.di.ProposalEntryPoint
import via.rider.features.timeslots.state.TimeslotsState
import via.rider.frontend.RiderFrontendConsts
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.person.PersonaInfo
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.entity.rider.RiderProfile
import via.rider.frontend.entity.rider.WavInfo
import via.rider.frontend.error.AuthError
import via.rider.frontend.request.RequestFeatureTogglesRequest
import via.rider.frontend.response.ChoosePersonaResponse
import via.rider.frontend.response.FeatureTogglesResponse
import via.rider.frontend.response.GetAccountResponse
import via.rider.frontend.response.UpdateProfileResponse
import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.infra.model.RequestFailureInvestigation
import via.rider.infra.utils.ObjectUtils
import via.rider.interfaces.IPayloadWithPaymentView
import via.rider.managers.ConfigManager
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.ViaRiderStateMachineChecks
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.proposal.ClickCancelPrescheduleProposalButtonEvent
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent
import via.rider.statemachine.events.toolbar.ClickNegativeWavConfirmationEvent
import via.rider.statemachine.events.toolbar.ClickPositiveWavConfirmationEvent
import via.rider.statemachine.events.toolbar.ClickToolbarWavButtonEvent
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent
import via.rider.statemachine.events.toolbar.WavToggleUpdateErrorEvent
import via.rider.statemachine.events.toolbar.WavToggleUpdateResponseEvent
import via.rider.statemachine.payload.PaymentViewPayload.PaymentViewAction
import via.rider.statemachine.payload.PaymentViewPayload.PersonaChangeStatus
import via.rider.statemachine.states.AuthErrorState
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.RequestingWavToggleInDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInOriginState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapOriginState
import via.rider.statemachine.states.idle.WavToggleConfirmationDialogState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.interfaces.IdlePublicTransportationTimetableInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.rider.util.AnnouncementHandler
import via.rider.util.ClientUtil
import via.rider.util.ProfileUtils
import via.rider.util.findFragmentActivityFromView
import via.smvvm.ActionEvent
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener

/**
 * Handles business logic with toolbar
 * Handles clicks from WAV toggle and Payment view
 */

@HiltViewModel
class ToolbarViewModel @Inject constructor(application: Application, private val heartbeatInfoRepository: HeartbeatInfoRepository) :
    ViaRiderStateMachineViewModel<BaseRiderTripState<*>>(application), Observable {
    /**
     * One-shot flag set when a payload reports PersonaChangeStatus.SUCCESS and cleared by
     * consumePersonaChangeSuccess, so each success is reported to at most one reader.
     */
    private var wasPersonaChangeSuccessful = false

    // Declared before the init collectors below, which may notify bound views right away.
    private val propertyCallbacks = PropertyChangeRegistry()

    /**
     * Both are process-wide singletons; tripStateMachine supplies the state flow combined below,
     * and accountManager supplies the account data read by the WAV getters and toggleWav.
     */
    private var accountManager: AccountManager = AccountManager.getInstance()
    private val tripStateMachine: TripStateMachine = TripStateMachine.getInstance()

    /**
     * Recomputes whenever either the heartbeat or the trip state emits; the state value itself is
     * dropped because getToolbarVisibility reads getCurrentState() directly, so a state emission
     * only serves as a trigger. distinctUntilChanged passes on only real changes, e.g. VISIBLE,
     * VISIBLE, GONE reaches observers as VISIBLE, GONE.
     */
    private val hamburgerMenuButtonVisibilityFlow: Flow<Int> =
        combine(heartbeatInfoRepository.heartbeatInfoFlow, tripStateMachine.stateFlow) { heartbeatInfo, state ->
            Pair(heartbeatInfo, state)
        }.map { pair ->
            getToolbarVisibility(pair.first)
        }.distinctUntilChanged()

    /**
     * asLiveData collects the flow only while the LiveData has active observers, so this value is
     * current only while some view observes it.
     */
    val hamburgerMenuVisibilityLiveData: LiveData<Int> = hamburgerMenuButtonVisibilityFlow.asLiveData()

    /**
     * Initialised before the init block below, so it is ready by the time any click handler can
     * run.
     */
    private val proposalFlowHelperRepository: ProposalFlowHelperRepository =
        ProposalFlowHelperEntryPoint.repositoryFor(application)

    /**
     * Kotlin runs this block in declaration order, after the properties above it and before
     * paymentViewVisibilityFlow and its LiveData below, so anything these two calls touch must
     * stay declared above this block.
     */
    init {
        observeGetAccountResponse()
        observeMenuButtonVisibility()
    }

    /**
     * Refreshes the bindings whenever the account data changes
     */
    private fun observeGetAccountResponse() {
        // Every accountFlow emission refreshes all bindings. Collection runs on Dispatchers.IO in
        // viewModelScope, so it ends when the view model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            AccountManager.getInstance().accountFlow.collect {
                notifyChange()
            }
        }
    }

    /**
     * Runs in viewModelScope, which uses the main dispatcher by default, and stays active until
     * the view model is cleared.
     */
    private fun observeMenuButtonVisibility() {
        viewModelScope.launch {
            // keeps the flow collected, the values themselves are not used here
            hamburgerMenuButtonVisibilityFlow.collect { }
        }
    }

    /**
     * Any emission from the state machine, the heartbeat or the account recomputes the value; only
     * the heartbeat is passed on, because getPaymentViewVisibility reads billing flags and the
     * current state itself, so the other two flows act as triggers.
     */
    private val paymentViewVisibilityFlow: Flow<Int> =
        combine(
            tripStateMachine.stateFlow,
            heartbeatInfoRepository.heartbeatInfoFlow,
            accountManager.accountFlow
        ) { state, heartbeatInfo, accountData ->
            Triple(state, heartbeatInfo, accountData)
        }.map { triple ->
            getPaymentViewVisibility(triple.second)
        }.distinctUntilChanged()

    /**
     * Like the menu LiveData, this collects only while it has active observers.
     */
    val paymentViewVisibilityLiveData: LiveData<Int> = paymentViewVisibilityFlow.asLiveData()

    /**
     * Return back press button click from toolbar
     *
     * @param view The button view
     */
    fun onBackPressedClicked(view: View) {
        // Both helper flags are raised before any other back handling, so they are set even when
        // the activity's own dispatcher then consumes the press.
        if (featureToggleRepository2.isAddExtraPassengerStepAllowed()) {
            proposalFlowHelperRepository.backPressedFlow.value = true
            proposalFlowHelperRepository.resetFlow.value = true
        }

        // Null when the view is not hosted in a ComponentActivity; the state-based handling below
        // still runs in that case.
        val lifecycleOwner: ComponentActivity? = view.findFragmentActivityFromView()

        if (lifecycleOwner != null) {
            // An enabled callback means a screen has claimed the back press, so the event is
            // handed to the activity and none of the state-based handling below runs.
            if (lifecycleOwner.onBackPressedDispatcher.hasEnabledCallbacks()) {
                lifecycleOwner.onBackPressed()
                return
            }
        }

        // In these list and validation states the proposal dialog controller handles back; it
        // needs the activity, so with no activity found nothing happens. PrescheduleState alone
        // cancels the preschedule proposal, and every other state ignores the click.
        if (ObjectUtils.isInstanceOfAny(
                getCurrentState(),
                TimeslotsState::class.java,
                PrescheduleProposalsListState::class.java,
                ProposalsListState::class.java,
                RequestingValidatePrescheduledRideState::class.java
            )
        ) {
            lifecycleOwner?.let { context ->
                ProposalEntryPoint.fromActivity(context).getDialogController().onBackPressed()
            }
        } else if (getCurrentState() is PrescheduleState) {
            tripStateMachine.dispatch(ClickCancelPrescheduleProposalButtonEvent::class.java)
        }
    }

    /**
     * Back button click handler
     *
     * @param view The button view
     */
    fun onActivityBackClicked(view: View) {
        dispatchEvent(ClickActivityBackButtonEvent::class.java)
    }

    /**
     * Manage click actions for toggling the drawer menu toolbar
     *
     * @param view The button view
     */
    fun onDrawerButtonClicked(view: View) {
        // The string is the action key that observers of this view model's actions match on.
        dispatchAction(ActionEvent<Any>("activity_toggle_drawer_action"))
    }

    /**
     * A fresh list is built on each call; handleActivityResult reacts to exactly these two codes.
     */
    override fun getHandledRequestCodes(): MutableList<Int> {
        val results: MutableList<Int> = ArrayList()
        results.add(3124)
        results.add(12)
        return results
    }

    /**
     * Payment view click handler
     *
     * @return the screen the payment view was accessed from, based on the current ride status
     */
    fun onPaymentViewClicked(): AccessFromScreenEnum {
        // Example: a heartbeat with BOARDED yields InRide, ACCEPTED yields WaitForRide, and any
        // other status, including null, yields SetPickup.
        val status = heartbeatInfoRepository.getHeartbeatInfo().rideStatus
        val accessFromScreenEnum = when (status) {
            RideStatus.ACCEPTED -> AccessFromScreenEnum.WaitForRide
            RideStatus.BOARDED -> AccessFromScreenEnum.InRide
            else -> AccessFromScreenEnum.SetPickup
        }
        // The event goes out whatever the status; the mapped screen is only returned to the
        // caller.
        getStateMachine().dispatch(Event.Builder(PaymentMethodClickedEvent::class.java))
        return accessFromScreenEnum
    }

    /**
     * Both handled codes only refresh every binding, and the method returns false for every code,
     * handled or not.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        when (requestCode) {
            12 -> notifyChange()

            3124 -> notifyChange()
        }
        return false
    }

    /**
     * Profile switcher click handler
     */
    fun onProfileSwitcherClicked() {
        getStateMachine().dispatch(Event.Builder(ProfileSwitcherClickedEvent::class.java))
    }

    /**
     * WAV button clicked handler
     *
     * @param view The button view
     */
    fun onWavButtonClicked(view: View) {
        dispatchEvent(ClickToolbarWavButtonEvent::class.java)
    }

    /**
     * Get the value of wasPersonaChangeSuccessful and set it to false
     */
    fun consumePersonaChangeSuccess(): Boolean {
        // Example: after a SUCCESS payload the first call returns true and resets the flag, so a
        // second call returns false until another SUCCESS arrives.
        if (wasPersonaChangeSuccessful) {
            wasPersonaChangeSuccessful = false
            return true
        }
        return false
    }

    /**
     * True if Proposal state is active
     */
    val isProposalStateActive: Boolean
        get() = getCurrentState() is ProposalState

    /**
     * Visibility for prescheduled rides
     */
    val prescheduledRidesVisibility: Int
        get() {
            // Read on each binding refresh from the menu badge repository, so the value reflects
            // the count at that moment.
            val prescheduledRideCount =
                RepositoriesContainer.getInstance()
                    .getMenuBadgeRepository().prescheduledRidesCount
            // Any count above zero shows the entry; zero or a negative count hides it.
            return if (prescheduledRideCount > 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

    private fun handlePersonaChangeStatus(
        accessFromScreenEnum: AccessFromScreenEnum,
        status: PersonaChangeStatus
    ) {
        // PENDING starts a new request and SUCCESS only records the result; every other status,
        // such as SENT, is ignored, so a request already in flight is not sent again.
        when (status) {
            PersonaChangeStatus.PENDING -> {
                requestPersonaChange(accessFromScreenEnum)
            }

            PersonaChangeStatus.SUCCESS -> {
                wasPersonaChangeSuccessful = true
            }

            else -> {
            }
        }
    }

    private fun requestPersonaChange(accessFromScreenEnum: AccessFromScreenEnum) {
        // The request is built inside the observeWhoAmI callback, so it uses the identity the
        // callback delivers.
        observeWhoAmI { whoAmI: WhoAmI? ->
            sendPersonaChangeRequest(
                accessFromScreenEnum,
                whoAmI
            )
        }
        // Dispatched right after observeWhoAmI returns, without waiting for the callback or for
        // the request itself.
        getStateMachine().dispatch(Event.Builder(ChangePersonaRequestSent::class.java))
    }

    private fun sendPersonaChangeRequest(
        accessFromScreenEnum: AccessFromScreenEnum,
        whoAmI: WhoAmI?
    ) {
        // The request moves the rider from the active persona to the next one that ProfileUtils
        // reports.
        val currentPersonaInfo: PersonaInfo? = ProfileUtils.getActivePersona()
        val requestedPersonaInfo: PersonaInfo? = ProfileUtils.getNextPersona()
        val personaAccountManager = AccountManager.getInstance()
        val cityId = repositoriesContainer.getCityRepository().getCityId()
        val clientDetails: ClientDetails = ClientUtil(getApplication<Application>()).details

        // A successful response is forwarded to the state machine as PersonaChangeResponseEvent,
        // and failures go to handleApiErrorForPersona.
        personaAccountManager.choosePersona(
            whoAmI,
            cityId,
            clientDetails,
            currentPersonaInfo,
            requestedPersonaInfo!!,
            accessFromScreenEnum,
            { response: ChoosePersonaResponse -> dispatchPersonaChangeResponse(response) },
            { apiError: APIError -> handleApiErrorForPersona(apiError) })
    }

    private fun dispatchPersonaChangeResponse(response: ChoosePersonaResponse) {
        // The whole response travels as the event payload, so the state machine decides how the
        // payment view reflects the new persona.
        getStateMachine().dispatch(Event.Builder(PersonaChangeResponseEvent::class.java).setPayload(response))
    }

    private fun handleApiErrorForPersona(apiError: APIError) {
        // Auth failures take the shared AuthErrorEvent path, which leads to AuthErrorState, where
        // onStateChanged stops early; all other errors become ChangePersonaErrorEvent carrying the
        // error.
        if (apiError is AuthError) {
            dispatchEventWithPayload(AuthErrorEvent::class.java, apiError)
        } else {
            getStateMachine().dispatch(Event.Builder(ChangePersonaErrorEvent::class.java).setPayload(apiError))
        }
    }

    /**
     * Visible while in a set on map or a public transportation timetable state
     */
    val setOnMapVisibility: Int
        get() {
            // The inner call is evaluated first as the outer fallback. Example: a state
            // implementing only IdlePublicTransportationTimetableInterface fails the outer check,
            // so the outer call returns the inner VISIBLE; a state implementing neither interface
            // gets GONE.
            val visibility = ifInterfaceReturnOrElse(
                SetOnMapInterface::class.java,
                { _: SetOnMapInterface -> View.VISIBLE },
                ifInterfaceReturnOrElse(
                    IdlePublicTransportationTimetableInterface::class.java,
                    { _: IdlePublicTransportationTimetableInterface -> View.VISIBLE },
                    View.GONE
                )
            )
            // The helper's result is not typed as Int, hence the cast.
            return visibility as Int
        }

    /**
     * Get visibility flag of Add Passenger icon
     */
    val addPassengerVisibility: Int
        get() = if (ConfigManager.KioskModeFlags.isKioskModeEnabled()) View.VISIBLE else View.GONE

    /**
     * True if a persona change request was sent and no response arrived yet
     */
    fun isPersonaChangeInProgress(): Boolean {
        // Both conditions must hold: the current payload carries a payment view, and that view's
        // status is SENT; any other payload type, a null payment view or another status gives
        // false.
        if (getCurrentState()!!.payload is IPayloadWithPaymentView) {
            val payload = getCurrentState()!!.payload as IPayloadWithPaymentView
            val paymentViewPayload = payload.paymentViewPayload
            if (paymentViewPayload != null &&
                PersonaChangeStatus.SENT == paymentViewPayload.personaChangeStatus
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Visibility of the WAV toggle, shown in idle state when the rider has WAV info
     * and the app configuration allows it
     */
    val wavToggleVisibility: Int
        get() {
            // True only in an IdleState with WAV info on the account and the configuration flag
            // set; resolveOrElse gets false as its fallback value. Example: idle, WAV info
            // present, flag false gives GONE; a non-idle state gives false without reading the
            // configuration.
            val isDisplayable = ifStateReturnOrElse(
                IdleState::class.java,
                { _: IdleState<*> ->
                    if (currentWavInfo != null) {
                        val shouldDisplay = ObjectUtils.resolveOrElse({
                            repositoriesContainer.getRiderConfigurationRepository()
                                .getAppConfigurationMap()!!.shouldDisplayWavToggleInMap()
                        }, false)
                        shouldDisplay!!
                    } else {
                        false
                    }
                },
                false)

            // The helper's result is untyped, hence the Boolean cast.
            if (isDisplayable as Boolean) {
                return View.VISIBLE
            }
            return View.GONE
        }

    /**
     * False while a WAV toggle request is in progress, true otherwise
     */
    val isWavToggleRequesting: Boolean
        get() {
            // Example: in RequestingWavToggleInOriginState this returns false, while in plain
            // IdleState or any other state outside the list it returns true.
            return ifStateOfAnyReturnOrElse(
                listOf(
                    RequestingWavToggleInOriginState::class.java,
                    RequestingWavToggleInDestinationState::class.java,
                    RequestingWavToggleInSetOnMapOriginState::class.java,
                    RequestingWavToggleInSetOnMapDestinationState::class.java
                ),
                { _: IdleState<*> -> false },
                true) as Boolean
        }

    /**
     * Reads the account flow's current value on each call, so it reflects the latest account
     * response, or null before any response exists.
     */
    private val currentWavInfo: WavInfo?
        get() {
            val response = accountManager.accountFlow.value.accountResponse
            if (response != null) {
                return response.wavInfo
            }
            return null
        }

    /**
     * Get current wav state icon
     */
    @get:DrawableRes
    val wavIconResource: Int
        get() {
            // Missing WAV info shows the disabled icon, the same as WAV switched off.
            val wavInfo = currentWavInfo
            if (wavInfo != null && wavInfo.isWav) {
                return R.drawable.ic_wav_toggle_enabled
            }
            return R.drawable.ic_wav_toggle_disabled
        }

    /**
     * Accessibility text describing what tapping the toggle will do.
     */
    val wavTalkbackText: String
        get() {
            val text: String
            val wavInfo = currentWavInfo
            if (wavInfo != null) {
                // The text names the opposite action: with WAV on the rider hears the turn-off
                // string, otherwise the turn-on string, each formatted with the WAV title.
                text = ViaRiderApplication.getInstance().getLocalizedResources().getString(
                    if (wavInfo.isWav) R.string.talkback_turn_off_wav else R.string.talkback_turn_on_wav,
                    wavInfo.wavTitle
                )!!
            } else {
                // Without WAV info the toggle has nothing to describe, so the text stays empty.
                text = ""
            }
            return text
        }

    /**
     * The toolbar visibility for the last heartbeat, read by the map layout's binding.
     */
    fun getToolbarVisibility(): Int = getToolbarVisibility(heartbeatInfoRepository.getHeartbeatInfo())

    /**
     * Get the toolbar visibility based on the Heartbeat implementation
     */
    private fun getToolbarVisibility(heartbeatInfo: HeartbeatInfo): Int {
        // Order matters: the isOnLeg check for ACCEPTED and BOARDED comes first, so when it holds
        // the toolbar is visible even in a proposal or set-on-map state. Otherwise proposal,
        // timetable and set-on-map states hide it, and every other state shows it.
        return if (
            RideStatusChecker.isOnLeg(
                heartbeatInfo.rideStatus,
                RideStatus.ACCEPTED,
                RideStatus.BOARDED
            )
        ) {
            View.VISIBLE
        } else if (ProposalState::class.java.isInstance(getCurrentState())) {
            View.GONE
        } else if (IdlePublicTransportationTimetableInterface::class.java.isInstance(getCurrentState())) {
            View.GONE
        } else if (SetOnMapInterface::class.java.isInstance(getCurrentState())) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Get the payment view visibility, hidden without a billing account, in set on map,
     * preschedule and proposal list states, and while on a ride
     */
    fun getPaymentViewVisibility(heartbeatInfo: HeartbeatInfo): Int {
        // Checks run in order: no billing account hides the view before any state or ride status
        // is looked at.
        if (!ConfigManager.BillingFlags.hasBillingAccount()) {
            return View.GONE
        }
        // Reads the same singleton state machine that tripStateMachine holds; any one of the six
        // listed states hides the view.
        if (ViaRiderStateMachineChecks.isInAnyState(
                TripStateMachine.getInstance(),
                SetOnMapOriginState::class.java,
                SetOnMapDestinationState::class.java,
                PrescheduleState::class.java,
                RequestingValidatePrescheduledRideState::class.java,
                ProposalsListState::class.java,
                PrescheduleProposalsListState::class.java
            )
        ) {
            return View.GONE
        }
        // Last check: isOnLeg with BOARDED and ACCEPTED hides the view; otherwise it is shown.
        if (RideStatusChecker.isOnLeg(
                heartbeatInfo.rideStatus,
                RideStatus.BOARDED,
                RideStatus.ACCEPTED
            )
        ) {
            return View.GONE
        }
        return View.VISIBLE
    }

    override fun onStateChanged(
        newState: State<*>,
        previousState: State<*>?,
        stateChangeType: SpecificStateChangeListener.StateChangeType
    ) {
        // The base class handles the change first; the steps below then act on the state that
        // results.
        super.onStateChanged(newState, previousState, stateChangeType)

        // In AuthErrorState nothing else in this method runs, including the payment payload
        // handling below.
        if (isInState(AuthErrorState::class.java)) {
            getCurrentState() as AuthErrorState
            LOGGER.info("We got an Auth Error. Let TripGlobalViewModel handle it")
            return
        }

        if (isInState(WavToggleConfirmationDialogState::class.java)) {
            // OK dispatches ClickPositiveWavConfirmationEvent and Cancel dispatches
            // ClickNegativeWavConfirmationEvent, so the state machine leaves the confirmation
            // state in either direction.
            dispatchAction(ActionEvent(
                "show_api_error_action",
                AlertDialogBuilder.builder()
                    .setCancelable(true)
                    .setMessage(
                        ViaRiderApplication.getInstance().getLocalizedResources()
                            .getString(R.string.wav_toggle_confirmation_text)
                    )
                    .setPositiveButtonText(
                        ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.ok)
                    )
                    .setPositiveButtonListener(object :
                        DialogInterface.OnClickListener {
                        override fun onClick(
                            dialog: DialogInterface?,
                            which: Int
                        ) {
                            dispatchEvent(ClickPositiveWavConfirmationEvent::class.java)
                        }
                    })
                    .setNegativeButtonText(
                        ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.cancel)
                    )
                    .setNegativeButtonListener(object : DialogInterface.OnClickListener {
                        override fun onClick(
                            dialog: DialogInterface?,
                            which: Int
                        ) {
                            dispatchEvent(ClickNegativeWavConfirmationEvent::class.java)
                        }
                    })
                    .build()
            ))
        } else if (isInState(RequestingWavToggleInOriginState::class.java) ||
            isInState(RequestingWavToggleInDestinationState::class.java) ||
            isInState(RequestingWavToggleInSetOnMapOriginState::class.java) ||
            isInState(RequestingWavToggleInSetOnMapDestinationState::class.java)
        ) {
            // Sends a profile update on every state change that leaves the machine in one of these
            // four requesting states.
            toggleWav()
        }

        // Read from newState, the argument, rather than from getCurrentState().
        val payload = newState.payload

        if (payload is IPayloadWithPaymentView) {
            val paymentViewPayload = (payload as IPayloadWithPaymentView).paymentViewPayload
            // A payload without a payment view, or a payment view with no pending action, needs
            // nothing from the toolbar.
            if (paymentViewPayload == null || paymentViewPayload.paymentViewAction == null) {
                return
            }

            // OPEN_PAYMENT asks the activity to open payment methods for the recorded screen;
            // CHANGE_PROFILES defers to the persona status, and any other action does nothing.
            if (paymentViewPayload.paymentViewAction == PaymentViewAction.OPEN_PAYMENT) {
                dispatchAction(
                    ActionEvent(
                        "activity_open_payment_methods",
                        paymentViewPayload.accessFromScreenEnum
                    )
                )
            } else if (paymentViewPayload.paymentViewAction == PaymentViewAction.CHANGE_PROFILES) {
                handlePersonaChangeStatus(
                    paymentViewPayload.accessFromScreenEnum,
                    paymentViewPayload.personaChangeStatus
                )
            }
        }
    }

    private fun toggleWav() {
        // Walks from account response to rider account to profile; a missing link at any step
        // leaves riderProfile null.
        val response = accountManager.accountFlow.value.accountResponse
        var riderProfile: RiderProfile? = null
        if (response != null) {
            val riderAccount = response.riderAccount
            if (riderAccount != null) {
                riderProfile = riderAccount.riderProfile
            }
        }

        if (riderProfile != null) {
            // Flips the stored requirement to the opposite of the current WAV state, e.g. isWav
            // true sets wavRequired to false, changing the cached profile object before the
            // request is sent.
            riderProfile.wavRequired = !currentWavInfo!!.isWav
        }

        // The update is sent in every case, even when no profile was found.
        ProfileUtils.sendProfileUpdateRequest(
            getAuthenticatedUser(),
            selectedCityId,
            clientDetails,
            riderProfile,
            object : ProfileRequestListener {
                override fun onSuccess(updateProfileResponse: UpdateProfileResponse) {
                    LOGGER.debug("WAVToggle: state changed")
                    // The follow-up request starts on the main dispatcher inside viewModelScope,
                    // so it is not started after the view model is cleared.
                    viewModelScope.launch(Dispatchers.Main) {
                        // Passes the account response current at success time, which later becomes
                        // the WavToggleUpdateResponseEvent payload.
                        requestFeatureToggles(accountManager.accountFlow.value.accountResponse, updateProfileResponse)
                    }
                }

                override fun onError(error: APIError) {
                    LOGGER.warning("WAVToggle: can't change state", error)
                    // Errors are tried in order: auth error, then an announcement with content,
                    // then a frontend error message. An error matching none of these is only
                    // logged, and no event is dispatched.
                    if (error is AuthError) {
                        dispatchEventWithPayload(AuthErrorEvent::class.java, error)
                    } else if (AnnouncementHandler.hasContent(error.getAnnouncement())) {
                        // Defaults to OK unless the announcement offers a DISMISS button.
                        var rightButtonLabel =
                            ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.ok)
                        val buttons = error.getAnnouncement()?.buttons
                        if (buttons != null && !buttons.isEmpty()) {
                            // When several buttons have DISMISS, the last one's label wins.
                            for (button in buttons) {
                                if (AnnouncementButtonAction.DISMISS == button.action) {
                                    rightButtonLabel = button.label
                                }
                            }
                        }
                        // WavToggleUpdateErrorEvent is dispatched only when the rider presses the
                        // dialog button, not when the dialog appears.
                        dispatchAction(
                            ActionEvent(
                                "show_api_error_action",
                                AlertDialogBuilder.builder()
                                    .setCancelable(true)
                                    .setMessage(error.getAnnouncement()?.body)
                                    .setPositiveButtonText(rightButtonLabel)
                                    .setPositiveButtonListener { dialog: DialogInterface?, which: Int ->
                                        dispatchEventWithPayload(
                                            WavToggleUpdateErrorEvent::class.java,
                                            error
                                        )
                                    }
                                    .build()))
                    } else if (!TextUtils.isEmpty(error.frontendError)) {
                        // Same dialog shape as the announcement case, but showing the frontend
                        // error text with a fixed OK label.
                        dispatchAction(
                            ActionEvent(
                                "show_api_error_action",
                                AlertDialogBuilder.builder()
                                    .setCancelable(true)
                                    .setMessage(error.frontendError)
                                    .setPositiveButtonText(
                                        ViaRiderApplication.getInstance().getLocalizedResources()
                                            .getString(R.string.ok)
                                    )
                                    .setPositiveButtonListener { dialog: DialogInterface?, which: Int ->
                                        dispatchEventWithPayload(
                                            WavToggleUpdateErrorEvent::class.java,
                                            error
                                        )
                                    }
                                    .build()))
                    }
                }
            })
    }

    private fun requestFeatureToggles(
        getAccountResponse: GetAccountResponse?,
        updateProfileResponse: UpdateProfileResponse
    ) {
        // Fetches feature toggles after the profile change, with the response and error handled by
        // the two methods below; the failure-investigation tag names this class and method.
        RequestFeatureTogglesRequest(
            getAuthenticatedUser(),
            selectedCityId,
            clientDetails,
            RiderFrontendConsts.SUPPORTED_PAYMENT_METHODS,
            { featureTogglesResponse: FeatureTogglesResponse? ->
                onFeatureTogglesResponse(
                    getAccountResponse,
                    updateProfileResponse,
                    featureTogglesResponse
                )
            },
            { apiError: APIError? -> onFeatureTogglesError(apiError) })
            .setFailureInvestigation(
                RequestFailureInvestigation(
                    ToolbarViewModel::class.java,
                    "requestFeatureToggles"
                )
            )
            .send()
    }

    private fun onFeatureTogglesResponse(
        getAccountResponse: GetAccountResponse?,
        updateProfileResponse: UpdateProfileResponse,
        featureTogglesResponse: FeatureTogglesResponse?
    ) {
        val featureToggleRepository: LocalFeatureToggleRepository =
            repositoriesContainer.getFeatureToggleRepository()
        // Toggles are saved before the response event goes out, so states entered on that event
        // read the new toggles.
        featureToggleRepository.save(featureTogglesResponse!!)
        // The state machine receives the account response captured when the profile update
        // succeeded.
        dispatchEventWithPayload(WavToggleUpdateResponseEvent::class.java, getAccountResponse)
        // The confirmation dialog shows the profile update's message, and its OK button dispatches
        // nothing.
        dispatchAction(
            ActionEvent(
                "show_api_error_action",
                AlertDialogBuilder.builder()
                    .setCancelable(true)
                    .setMessage(updateProfileResponse.message)
                    .setPositiveButtonText(
                        ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.ok)
                    )
                    .build()
            )
        )
    }

    private fun onFeatureTogglesError(apiError: APIError?) {
        // Auth errors take the shared AuthErrorEvent path; every other failure ends the WAV flow
        // with WavToggleUpdateErrorEvent, which carries no payload here, unlike the profile-update
        // error path.
        if (apiError is AuthError) {
            dispatchEventWithPayload(AuthErrorEvent::class.java, apiError)
            return
        }
        dispatchEvent(WavToggleUpdateErrorEvent::class.java)
    }

    companion object {
        private val LOGGER: ViaLogger = ViaLogger.getLogger(ToolbarViewModel::class.java)
    }

    // region data binding observable

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        // Data binding registers its listeners here, and notifyChange reaches every callback held
        // in this registry.
        propertyCallbacks.add(callback)
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        propertyCallbacks.remove(callback)
    }

    /**
     * Tells the bound views that every property may have changed, so all bindings are re-read.
     */
    private fun notifyChange() {
        propertyCallbacks.notifyCallbacks(this, 0, null)
    }

    // endregion
}
