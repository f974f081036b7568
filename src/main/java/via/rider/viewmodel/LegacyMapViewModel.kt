/*
 * Holds the map screen's state and routes work between the activity, the ride controllers and the
 * trip state machine. The activity hands over its views and controllers through the setters; each
 * controller setter also registers the controller with the hub, which then fans out heartbeats,
 * errors, resume and pause. initialize() subscribes to the event bus and heartbeats, and every
 * heartbeat reaches the hub and then the markers controller. onMapReady builds the camera and
 * markers controllers and turns rider drags into state machine events and pickup or drop-off
 * selections. Results go to the view through LiveData, StateFlow and view actions keyed by the
 * ACTION_ constants.
 */
package via.rider.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.AppComponent
import via.rider.activities.RiderActivity
import via.rider.activities.multileg.TripDetailsViewModel
import via.rider.components.GenericBottomSheetView
import via.rider.components.NavDrawerToggle
import via.rider.components.ViaDrawerLayout
import via.rider.dialog.WelcomeMessageDialog
import via.rider.components.components.FloatingPinView
import via.rider.components.map.IdleBottomButtonsView
import via.rider.controllers.AcceptedProposalController
import via.rider.controllers.AlwaysVisibleController
import via.rider.controllers.BookRideFlowController
import via.rider.controllers.InRideController
import via.rider.controllers.RideControllerHub
import via.rider.controllers.googlemap.GoogleMapController
import via.rider.controllers.googlemap.RideVisualizationController
import via.rider.eventbus.event.SessionRequestEvent
import via.rider.eventbus.event.ShowWalkingRouteEvent
import via.rider.eventbus.event.WhoAmIRequestEvent
import via.rider.features.accept_proposals.models.AcceptProposalModel
import via.rider.features.accept_proposals.viewmodel.PrescheduleBookingSuccessModel
import via.rider.features.authentication.domain.GetUserIdUseCase
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase
import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.common.drawer.DrawerScreen
import via.rider.features.common.drawer.di.DrawerRouterProvider
import via.rider.features.heartbeat.HeartBeatManager
import via.rider.features.subservices.module.SubServiceProvider
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.features.van_route.VanRouteController
import via.rider.features.van_route.di.VanRouteComponent
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.error.InvalidTimeError
import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.rider.infra.entity.announcement.Announcement
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.controller.GoogleMapControllerListener
import via.rider.interfaces.MapScreenHost
import via.rider.interfaces.SupportActionPresenterCallbacks
import via.rider.model.ProfileDeeplink
import via.rider.repository.BookingFeatureToggles
import via.rider.repository.OnBookingStarted
import via.rider.repository.RiderConsentStatusRepository
import via.rider.repository.SunshineChatRepository
import via.rider.repository.WelcomeMessageRepository
import via.rider.util.AnnouncementUtils
import via.rider.util.DialogUtils
import via.rider.util.ExternalAppLauncher
import via.rider.util.LocationHelper
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.interfaces.CameraMoveListener
import via.rider.model.LocationSource
import via.rider.model.SelectionOption
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.map.BaseMapMoveEvent
import via.rider.statemachine.events.map.MapMoveCanceledEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.events.map.MapMoveStartedEvent
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginMapMovingState
import via.statemachine.Event
import via.rider.statemachine.viewaction.LineDetailsViewActionPayload
import via.rider.infra.model.RequestFailureInvestigation
import via.smvvm.ActionEvent
import via.rider.infra.utils.Optional

/**
 * The home map's view model. It owns the map, marker and route controllers once the map is ready,
 * the ride view controllers the activity hands over, the heartbeat observation, and the deeplink
 * and intent messages that wait until the screen can show them.
 */
class LegacyMapViewModel(application: Application) :
    ViaRiderStateMachineViewModel<BaseRiderTripState<*>>(application),
    SupportActionPresenterCallbacks {

    /**
     * These are assigned from outside after construction; reading any of them before assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var analyticsTracker: AnalyticsTracker
    lateinit var getUserIdUseCase: GetUserIdUseCase
    lateinit var isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase
    lateinit var sunshineChatRepository: SunshineChatRepository
    /**
     * handleStartIntent marks the welcome message as shown through this repository, both for the
     * email verification announcement and for the welcome message.
     */
    @JvmField var welcomeMessageRepository = WelcomeMessageRepository(application)

    /**
     * Each of these three is resolved on first access and the same instance is reused after that.
     */
    internal val mHeartBeatManager: HeartBeatManager by lazy { AppComponent.getInstance().getHeartBeatCollector() }
    internal val mapElementsRepository: VanRouteController by lazy { VanRouteComponent.provide(application) }
    internal val drawerNavigation: DrawerRouter by lazy { DrawerRouterProvider.get(application) }

    /**
     * Every controller passed to a set*Controller method is added here, so onViewCreated,
     * onResume, onHeartbeat, onError and onCleared reach all of them through one call.
     */
    private val rideControllerHub = RideControllerHub()

    /**
     * These stay null until onMapReady runs with both an activity and a map. routeController is
     * the exception and is set by setInRideController. Callers use ?. on them, so calls made
     * before then do nothing.
     */
    var googleMapController: GoogleMapController? = null
        private set
    var markersController: RideVisualizationController? = null
        private set
    var routeController: InRideController? = null
        private set

    /**
     * These are kept so single methods can reach one controller directly: the cancel overlay uses
     * alwaysVisibleController, and onMapReady wires bookRideFlowController to camera events.
     */
    private var acceptedProposalController: AcceptedProposalController? = null
    private var bookRideFlowController: BookRideFlowController? = null
    private var alwaysVisibleController: AlwaysVisibleController? = null
    private var drawerLayout: ViaDrawerLayout? = null
    private var drawerToggle: NavDrawerToggle? = null
    private var rideInfoView: View? = null
    private var floatingPin: FloatingPinView? = null
    private var idleBottomView: IdleBottomButtonsView? = null
    private var rideBottomSheet: GenericBottomSheetView? = null
    private var progressOverlay: RelativeLayout? = null
    private var mapScreenHost: MapScreenHost? = null
    private var consentStatusRepository: RiderConsentStatusRepository? = null
    private var riderTripViewModel: RiderTripViewModel? = null
    private var tripDetailsViewModel: TripDetailsViewModel? = null
    /**
     * Set by setMapScreenHost or setRiderTripViewModel, whichever runs last. onMapReady returns
     * early while it is null, and the start intent dialogs are skipped.
     */
    private var activity: Activity? = null

    /**
     * Each Optional holds at most one pending item, and empty means nothing is waiting. Each
     * consumer resets its value to empty before showing it, so the item appears once.
     */
    private var profileDeeplink: Optional<ProfileDeeplink> = Optional.empty()
    private var wavMessage: Optional<String> = Optional.empty()
    /**
     * The WAV package and web URL are never cleared, because the dialog's button reads them only
     * when tapped, after wavMessage has already been emptied.
     */
    private var wavAppPackage: Optional<String> = Optional.empty()
    private var wavAppWebUrl: Optional<String> = Optional.empty()
    private var emailVerificationAnnouncement: Optional<Announcement> = Optional.empty()
    private var welcomeMessage: Optional<String> = Optional.empty()
    private var messageToRider: Optional<String> = Optional.empty()

    /**
     * This is only stored and is not read by any of this class's methods.
     */
    private var drawerHeight = 0
    /**
     * Set before the drawer opens or closes, so hasBackAction reflects the requested state right
     * away.
     */
    private var drawerVisible = false
    /**
     * Guards initialize against running twice and lets onCleared unregister from the bus only if
     * it registered.
     */
    private var initialized = false

    /**
     * setLoading updates this value together with the progress overlay's visibility.
     */
    private val loading = MutableLiveData(false)
    val loadingLiveData: LiveData<Boolean> get() = loading

    /**
     * A non-null callback means location updates are running; start and stop use this to pair
     * their calls.
     */
    private var locationTrackingCallback: LocationCallback? = null
    private val trackedLocation = MutableStateFlow<ViaLatLng?>(null)
    val trackedLocationFlow: StateFlow<ViaLatLng?> get() = trackedLocation

    private val cancellingRide = MutableStateFlow(false)
    val cancellingRideFlow: StateFlow<Boolean> get() = cancellingRide

    /**
     * Holds the success result of acceptProposal. The two error holders below split its failures,
     * and all three go back to null in clearPrescheduleState.
     */
    private val prescheduleBookingSuccess = MutableLiveData<PrescheduleBookingSuccessModel?>()
    val prescheduleBookingSuccessModelLiveData: LiveData<PrescheduleBookingSuccessModel?>
        get() = prescheduleBookingSuccess
    private val acceptPrescheduleProposalError = MutableLiveData<Throwable?>()
    val acceptPrescheduleProposalErrorLiveData: LiveData<Throwable?> get() = acceptPrescheduleProposalError
    private val acceptPrescheduleProposalInvalidTimeError = MutableLiveData<InvalidTimeError?>()
    val acceptPrescheduleProposalInvalidTimeErrorLiveData: LiveData<InvalidTimeError?>
        get() = acceptPrescheduleProposalInvalidTimeError

    // region state

    /**
     * function applied to the current state when it is a stateClass, orElse otherwise.
     */
    fun <T, R> mapState(stateClass: Class<T>, function: (T) -> R, orElse: R): R =
        ifStateReturnOrElse(stateClass, function, orElse)

    /**
     * Decided only from the cached heartbeat. A ride counts as pending when the repository reports
     * the PENDING status.
     */
    fun isPendingForAssignment(): Boolean =
        heartbeatInfoRepository.hasStatus(RideStatus.PENDING)

    // endregion

    // region views and controllers handed over by the activity

    fun setAcceptedProposalController(controller: AcceptedProposalController) {
        // Registering with the hub is what delivers heartbeats and errors to this controller;
        // setting the field alone would not.
        acceptedProposalController = controller
        rideControllerHub.addController(controller)
    }

    fun setAlwaysVisibleController(controller: AlwaysVisibleController) {
        // showCancellingRide and hideCancellingRide drive this controller's overlay.
        alwaysVisibleController = controller
        rideControllerHub.addController(controller)
    }

    fun setInRideController(controller: InRideController) {
        // This is the only assignment of routeController.
        routeController = controller
        rideControllerHub.addController(controller)
    }

    fun setBookRideFlowController(controller: BookRideFlowController) {
        // This controller is wired to camera events only if it is set before onMapReady.
        bookRideFlowController = controller
        rideControllerHub.addController(controller)
    }

    fun setDrawerLayout(drawerLayout: ViaDrawerLayout) {
        this.drawerLayout = drawerLayout
    }

    fun setDrawerToggle(drawerToggle: NavDrawerToggle) {
        this.drawerToggle = drawerToggle
    }

    fun setRideInfoView(rideInfoView: View?) {
        this.rideInfoView = rideInfoView
    }

    fun setFloatingPin(floatingPin: FloatingPinView) {
        this.floatingPin = floatingPin
    }

    fun setIdleBottomView(idleBottomView: IdleBottomButtonsView) {
        this.idleBottomView = idleBottomView
    }

    fun setRideBottomSheet(rideBottomSheet: GenericBottomSheetView) {
        this.rideBottomSheet = rideBottomSheet
    }

    fun setProgressOverlay(progressOverlay: RelativeLayout) {
        this.progressOverlay = progressOverlay
    }

    fun setMapScreenHost(mapScreenHost: MapScreenHost) {
        this.mapScreenHost = mapScreenHost
        // The activity is taken from the host and replaces any activity passed to
        // setRiderTripViewModel earlier.
        activity = mapScreenHost.activity
    }

    /** The host set by [setMapScreenHost]; null until the activity has set it. */
    fun getMapScreenHost(): MapScreenHost? = mapScreenHost

    fun setConsentStatusRepository(consentStatusRepository: RiderConsentStatusRepository) {
        this.consentStatusRepository = consentStatusRepository
    }

    fun setRiderTripViewModel(riderTripViewModel: RiderTripViewModel, activity: Activity) {
        // This overwrites the activity set by setMapScreenHost; the last caller decides which one
        // the dialogs and map controllers use.
        this.riderTripViewModel = riderTripViewModel
        this.activity = activity
    }

    fun setTripDetailsViewModel(tripDetailsViewModel: TripDetailsViewModel) {
        this.tripDetailsViewModel = tripDetailsViewModel
    }

    fun setDrawerHeight(height: Int) {
        // Only stored here.
        drawerHeight = height
    }

    fun setDrawerVisible(visible: Boolean) {
        drawerVisible = visible
        // For example, onBackPressed calls this with false: drawerVisible becomes false, every
        // open drawer closes, and hasBackAction then returns false.
        if (visible) showDrawer() else drawerLayout?.closeDrawers()
    }

    /** The view the feedback dialog anchors to: the ride sheet, or the drawer when there is none. */
    fun getFeedbackAnchor(): View? = rideBottomSheet ?: drawerLayout

    // endregion

    // region intent extras and deeplinks

    fun setProfileDeeplink(profileDeeplink: Optional<ProfileDeeplink>) {
        // Replaces any deeplink still waiting; passing an empty Optional cancels it.
        this.profileDeeplink = profileDeeplink
    }

    fun setWavMessage(message: Optional<String>) {
        wavMessage = message
    }

    fun setWavAppPackage(appPackage: Optional<String>) {
        wavAppPackage = appPackage
    }

    fun setWavAppWebUrl(webUrl: Optional<String>) {
        wavAppWebUrl = webUrl
    }

    fun setEmailVerificationAnnouncement(announcement: Optional<Announcement>) {
        emailVerificationAnnouncement = announcement
    }

    fun setWelcomeMessage(message: Optional<String>) {
        welcomeMessage = message
    }

    fun setMessageToRider(message: Optional<String>) {
        messageToRider = message
    }

    /**
     * A pending profile deeplink is sent to the view once and then forgotten.
     */
    fun applyPendingDeeplink() {
        // Returns at once when nothing is pending. The field is emptied before the action is sent,
        // so a second call cannot send the same deeplink again.
        val deeplink = profileDeeplink.orElse(null) ?: return
        profileDeeplink = Optional.empty()
        LOGGER.debug("applyPendingDeeplink: $deeplink")
        sendViewAction(ActionEvent(ACTION_PROFILE_DEEPLINK, deeplink))
    }

    /**
     * Messages carried by the start intent are shown once, in order of importance: email
     * verification, welcome message, WAV message, then the message to the rider.
     */
    fun handleStartIntent(intent: Intent?) {
        // The intent is only logged; the messages come from the fields set earlier. Each call
        // shows at most one message and leaves the rest for later calls. For example, with a
        // welcome message and a rider message both set, the first call shows the welcome and the
        // second shows the rider message.
        LOGGER.debug("handleStartIntent: ${intent?.action}")
        emailVerificationAnnouncement.orElse(null)?.let {
            // The announcement is consumed even if the activity is not a RiderActivity, in which
            // case no dialog appears.
            emailVerificationAnnouncement = Optional.empty()
            // Marking the welcome as shown here keeps a separate welcome screen from following the
            // announcement.
            welcomeMessageRepository.setWelcomeMessageShown(true)
            (activity as? RiderActivity)?.let { host -> AnnouncementUtils.showAnnouncementDialog(host, it, null, null, null) }
            return
        }
        welcomeMessage.orElse(null)?.let {
            welcomeMessage = Optional.empty()
            welcomeMessageRepository.setWelcomeMessageShown(true)
            activity?.let { host -> WelcomeMessageDialog(host, it, null).show() }
            return
        }
        wavMessage.orElse(null)?.let {
            wavMessage = Optional.empty()
            // The positive button opens the WAV app by package or falls back to the web URL,
            // reading both Optionals when tapped.
            activity?.let { host -> DialogUtils.showDialogWithButtons(host, it, null, { _, _ -> ExternalAppLauncher.launchAppOrUrl(host, wavAppPackage.orElse(null), wavAppWebUrl.orElse(null)) }, null, null, false) }
            return
        }
        messageToRider.orElse(null)?.let {
            // This is the last branch, so it needs no return.
            messageToRider = Optional.empty()
            activity?.let { host -> DialogUtils.showAlert(host, it) }
        }
    }

    // endregion

    // region lifecycle

    /**
     * Starts heartbeat, POI and van-route observation. Runs its work once per view model.
     */
    fun initialize() {
        // A second call returns here, so bus registration and the flow listeners are never set up
        // twice.
        if (initialized) return
        initialized = true
        // This subscribes onSessionRequest and onWhoAmIRequest; onCleared unregisters only when
        // this line has run.
        busProvider2.register(this)
        // Heartbeats from observation count as not pushed. Failures that are not already an
        // APIError are wrapped in one and reported with no event.
        observeHeartbeat({ onHeartbeat(it, false) }, { onError(null, it as? APIError ?: APIError(it)) })
        fetchPoiTypes()
        // POI types are fetched again whenever the sub-service selection changes.
        listenForSubServiceChangesToRefreshPoiTypes(SubServiceProvider.get().subServiceRepository)
        listenToVanRouteFlowForShowWalkingPath()
    }

    fun onViewCreated() {
        // Replays the cached heartbeat to the controllers as not pushed, so controllers set after
        // heartbeats arrived start from the current ride state.
        rideControllerHub.onHeartbeat(heartbeatInfoRepository.getHeartbeatInfo(), false)
    }

    fun onResume() {
        // Controllers resume before the fresh heartbeat is requested, so they are active when its
        // answer comes.
        rideControllerHub.dispatchResume()
        sendHeartbeat()
    }

    fun onMapReady(googleMap: GoogleMap?) {
        // Both the activity and the map are required; without either, every map controller stays
        // null.
        val host = activity ?: return
        if (googleMap == null) return
        // The camera controller reports each settled position: it is the main map's centre, and the map's layers
        // (service polygons, POI and favourite markers) follow it, as on the other map screens.
        googleMapController = GoogleMapController(host, googleMap, object : GoogleMapControllerListener {
            override fun onCameraMoved(cameraPosition: CameraPosition) {
                // The shared map centre is updated before the controller handles the move, so
                // listeners of mapCenter see each settled position.
                AppComponent.getAppComponent().getMapMainHandler().mapCenter.value = ViaLatLng(cameraPosition.target)
                googleMapController?.onCameraMoved(cameraPosition)
            }
        })
        // The rider's drags tell the trip state machine that the map moves and where it stopped; the pickup being
        // set follows the map's centre, as does the drop-off being set (to be confirmed by the set-drop-off button). The
        // set-pickup / set-drop-off buttons take no touch while the map moves.
        googleMapController?.onRideEvent(object : CameraMoveListener {
            // Only gesture-started moves count. A camera animation started by code sets this to
            // false, so its finish or cancel dispatches nothing and changes no selection.
            private var movedByRider = false

            override fun onCameraMoveStarted(reason: Int) {
                movedByRider = reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE
                if (movedByRider) dispatchMapMove(MapMoveStartedEvent::class.java, googleMap.cameraPosition)
            }

            override fun onCameraMoveFinished() {
                // Resetting the flag before handling means a later programmatic move is not taken
                // for a drag.
                if (!movedByRider) return
                movedByRider = false
                // The state machine's current state decides which selection the new centre sets.
                // In any other state only the finished event goes out.
                val state = TripStateMachine.getInstance().state
                if (state is SetOriginMapMovingState || state is SetOnMapOriginMapMovingState) {
                    AppComponent.getAppComponent().getOriginDestinationSelectionRepository().setOriginLocation(
                        ViaLatLng(googleMap.cameraPosition.target), SelectionOption.Default, locationType = LocationSource.MapPin
                    )
                } else if (state is SetDestinationMapMovingState || state is SetOnMapDestinationMapMovingState) {
                    AppComponent.getAppComponent().getOriginDestinationSelectionRepository().setDestinationLocation(
                        ViaLatLng(googleMap.cameraPosition.target), SelectionOption.Default, true, LocationSource.MapPin
                    )
                }
                // Dispatched after the selection is stored, so the state machine handles the
                // finish with the new point already in the repository.
                dispatchMapMove(MapMoveFinishedEvent::class.java, googleMap.cameraPosition)
            }

            override fun onCameraMoveCanceled() {
                // The flag is cleared whether or not the cancel came from a drag.
                if (movedByRider) dispatchMapMove(MapMoveCanceledEvent::class.java, googleMap.cameraPosition)
                movedByRider = false
            }
        })
        // Only a book ride flow controller set before this point is wired to camera events.
        bookRideFlowController?.let { googleMapController?.onRideEvent(it) }
        // Heartbeats arriving before this line skip marker updates, because onHeartbeat calls this
        // controller through ?.
        markersController = RideVisualizationController(host, googleMap)
        LOGGER.debug("onMapReady")
    }

    private fun dispatchMapMove(event: Class<out BaseMapMoveEvent>, cameraPosition: CameraPosition) {
        // The camera position at the time of the event travels as the payload.
        TripStateMachine.getInstance().dispatch(Event.Builder(event).setPayload(cameraPosition))
    }

    /**
     * Another screen may have booked or cancelled a ride, so any result refreshes the heartbeat.
     * The result itself is left to the state-machine view models that handle its request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        LOGGER.debug("onActivityResult: requestCode=$requestCode resultCode=$resultCode")
        // Any result triggers a refresh, whatever the request or result code.
        sendHeartbeat()
        // Returning false leaves the result unconsumed, so other handlers still receive it.
        return false
    }

    /**
     * The back press is claimed only while the drawer is meant to be visible.
     */
    fun hasBackAction(): Boolean = drawerVisible

    fun onBackPressed() {
        setDrawerVisible(false)
    }

    override fun onCleared() {
        // Tracking stops and the bus is left before the controllers are paused and the base class
        // is cleared.
        stopLocationTracking()
        if (initialized) busProvider2.unregister(this)
        rideControllerHub.dispatchPause()
        super.onCleared()
    }

    // endregion

    // region heartbeat and ride

    fun onHeartbeat(heartbeatInfo: HeartbeatInfo, byPush: Boolean) {
        // The hub receives the heartbeat before the markers controller does.
        rideControllerHub.onHeartbeat(heartbeatInfo, byPush)
        markersController?.onHeartbeat(heartbeatInfo, byPush)
    }

    fun onError(event: Any?, apiError: APIError) {
        LOGGER.warning("onError: $event $apiError")
        // Every error clears the loading state before the controllers react.
        setLoading(false)
        rideControllerHub.onRideError(apiError)
    }

    fun sendHeartbeat() {
        // The proposal id comes from the last cached heartbeat, not from a new request.
        sendHeartBeat(heartbeatInfoRepository.getHeartbeatInfo().proposalId)
    }

    fun setLoading(isLoading: Boolean) {
        loading.value = isLoading
        // The overlay follows the flag; nothing is shown if no overlay was handed over.
        progressOverlay?.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    fun showCancellingRide() {
        // The flow, the overlay and loading are all set together; hideCancellingRide undoes all
        // three.
        cancellingRide.value = true
        alwaysVisibleController?.showOverlay()
        setLoading(true)
    }

    fun hideCancellingRide() {
        cancellingRide.value = false
        alwaysVisibleController?.hideOverlay()
        setLoading(false)
    }

    /**
     * Starts device location updates; each fix is published on [trackedLocationFlow]. A second
     * start while tracking does nothing.
     */
    fun startLocationTracking() {
        // A second start while tracking returns here, so no second callback is registered.
        if (locationTrackingCallback != null) return
        // Fixes arrive about every LOCATION_TRACKING_INTERVAL_MS, and only latitude and longitude
        // are kept.
        locationTrackingCallback = LocationHelper.getInstance().startLocationUpdates(
            { location -> trackedLocation.value = ViaLatLng(location.latitude, location.longitude) },
            LOCATION_TRACKING_INTERVAL_MS,
        )
    }

    fun stopLocationTracking() {
        // Safe to call when tracking is off; the null callback skips the stop call.
        locationTrackingCallback?.let { LocationHelper.getInstance().stopLocationUpdates(it) }
        locationTrackingCallback = null
    }

    /**
     * The route of a multi-leg trip is drawn by the view; the previous ride route is cleared first.
     */
    fun showMultiLegRoute(legs: List<*>, animate: Boolean) {
        // Clearing comes before the action is sent, so the new legs never show on top of an old
        // route.
        googleMapController?.clearRoute()
        sendViewAction(ActionEvent(ACTION_SHOW_MULTI_LEG_ROUTE, MultiLegRoute(legs, animate)))
    }

    /** The legs to draw, and whether the camera animates to them. */
    data class MultiLegRoute(val legs: List<*>, val animateCamera: Boolean)

    fun showLineDetailsRoute(payload: LineDetailsViewActionPayload) {
        googleMapController?.clearRoute()
        /**
         * Unlike the multi-leg route, the line route is drawn here by the markers controller, not
         * by the view.
         */
        markersController?.showLineDetailsRouteOnMap(payload.getLineInfoResponse(), payload.getLineColor())
    }

    fun onShowWalkingRoute(event: ShowWalkingRouteEvent) {
        // Reposts the event on the same bus this view model subscribes to.
        busProvider2.post(event)
    }

    /**
     * Books the accepted proposal; the outcome is published on the preschedule flows.
     */
    fun acceptProposal(model: AcceptProposalModel) {
        // Both callbacks turn loading off before publishing their outcome.
        setLoading(true)
        repositoriesContainer.proposalsRepository.bookPreScheduledRecurringSeriesRide(
            getAuthenticatedUser(),
            clientDetails,
            selectedCityId,
            model.selectedProposal.proposal,
            model.nonceDetails,
            model.origin,
            model.destination,
            BookingFeatureToggles(false),
            { response: PrescheduledRecurringRideResponse ->
                setLoading(false)
                // Success publishes the accepted model with the response and its disclaimer flag
                // for the recurring intermodal case.
                prescheduleBookingSuccess.value = PrescheduleBookingSuccessModel(
                    acceptProposalModel = model,
                    showRecurringIntermodalDisclaimer = response.shouldDisplayRecurringIntermodalDisclaimer(),
                    response = response,
                )
            },
            { error ->
                setLoading(false)
                // Invalid-time failures get their own LiveData so the view can handle them apart
                // from other errors.
                if (error is InvalidTimeError) {
                    acceptPrescheduleProposalInvalidTimeError.value = error
                } else {
                    acceptPrescheduleProposalError.value = error
                }
            },
            object : OnBookingStarted {
                override fun onBookingStarted(isASAPRide: Boolean) {
                    // Records whether the booking is an ASAP ride as soon as the booking starts.
                    AppComponent.getInstance().getRideProposalRepository().setIsASAPRide(isASAPRide)
                }
            },
        )
    }

    fun refreshPrescheduleState() {
        // Clearing the success value first keeps the old success from being shown again when the
        // fresh heartbeat arrives.
        prescheduleBookingSuccess.value = null
        sendHeartbeat()
    }

    fun clearPrescheduleState() {
        prescheduleBookingSuccess.value = null
        // Both error holders are reset here, which refreshPrescheduleState does not do.
        acceptPrescheduleProposalError.value = null
        acceptPrescheduleProposalInvalidTimeError.value = null
    }

    /** Clears the map's chosen pickup point; the pickup selection stays, the return a booked ride offers starts from its drop-off to it. */
    fun resetPickup() {
        googleMapController?.clearSelectedPoint()
    }

    fun resetPickupOrDropoff() {
        // Clears the pickup point, the destination selection, the ride markers and the route, in
        // that order.
        resetPickup()
        AppComponent.getInstance().getOriginDestinationSelectionRepository().clearDestinationSelection()
        googleMapController?.resetRideMarkers()
        googleMapController?.clearRoute()
    }

    // endregion

    // region menu and account

    fun openFeedback() {
        sendViewAction(ActionEvent<Any>(ACTION_OPEN_FEEDBACK))
    }

    fun clearUserData() {
        // Clears the cached heartbeat and the preschedule state before clearing the map's markers
        // and route.
        heartbeatInfoRepository.clear()
        clearPrescheduleState()
        googleMapController?.clearMarkers()
        googleMapController?.clearRoute()
    }

    fun saveFavoritePoint(favoritePointToSave: ActionEvent<Any>) {
        // The event is sent to the view as it is.
        sendViewAction(favoritePointToSave)
    }

    fun investigateRequestFailure(investigation: RequestFailureInvestigation) {
        LOGGER.warning("Request failure: $investigation")
        // Logged as a warning, then handed to the view.
        sendViewAction(ActionEvent(ACTION_REQUEST_FAILURE, investigation))
    }

    override fun setVisible(visible: Boolean) {
        // Forwards the support visibility request to the view as an action.
        sendViewAction(ActionEvent(ACTION_SUPPORT_VISIBILITY, visible))
    }

    override fun onHelpCenterLaunched() {
        // Launching the help center ends any loading started for it.
        setLoading(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSessionRequest(event: SessionRequestEvent) {
        // The callback gets this view model and the event; its result comes back through
        // onSessionWhoAmIResult.
        requestWhoAmI(LegacyMapSessionCallback(this, event))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWhoAmIRequest(event: WhoAmIRequestEvent) {
        // The result comes back through onWhoAmIResult.
        requestWhoAmI(LegacyMapWhoAmICallback(this, event))
    }

    // endregion

    companion object {
        @JvmField
        val LOGGER: ViaLogger = ViaLogger.getLogger(LegacyMapViewModel::class.java)

        /**
         * 5_000L milliseconds is one location fix every five seconds.
         */
        private const val LOCATION_TRACKING_INTERVAL_MS = 5_000L

        /**
         * Action keys the view matches on; each key pairs with the payload sent with it in this
         * class.
         */
        const val ACTION_PROFILE_DEEPLINK = "legacy_map_profile_deeplink_action"
        const val ACTION_SHOW_MULTI_LEG_ROUTE = "legacy_map_show_multi_leg_route_action"
        const val ACTION_OPEN_FEEDBACK = "legacy_map_open_feedback_action"
        const val ACTION_REQUEST_FAILURE = "legacy_map_request_failure_action"
        const val ACTION_SUPPORT_VISIBILITY = "legacy_map_support_visibility_action"
        const val ACTION_SESSION_READY = "legacy_map_session_ready_action"
        const val ACTION_WHO_AM_I = "legacy_map_who_am_i_action"

        /**
         * A session request is answered by refreshing the heartbeat for the signed-in rider.
         */
        @JvmStatic
        fun onSessionWhoAmIResult(viewModel: LegacyMapViewModel, event: SessionRequestEvent?, whoAmI: WhoAmI?) {
            // The session-ready action goes to the view before a fresh heartbeat is requested.
            viewModel.sendViewAction(ActionEvent(ACTION_SESSION_READY, whoAmI))
            viewModel.sendHeartbeat()
        }

        @JvmStatic
        fun onWhoAmIResult(viewModel: LegacyMapViewModel, event: WhoAmIRequestEvent?, whoAmI: WhoAmI?) {
            // Unlike the session path, this result sends no heartbeat.
            viewModel.sendViewAction(ActionEvent(ACTION_WHO_AM_I, whoAmI))
        }
    }
}
