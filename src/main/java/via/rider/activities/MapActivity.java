/*
 * Runs the rider's main map screen as an abstract base activity: it owns the Google map, the
 * data-bound overlay views and the side drawer, and connects them to the shared trip state
 * machine. Each state-machine view model is registered together with viewActionObserver, which
 * routes its ActionEvents to onViewAction; that method turns them into dialogs, screen launches,
 * keyboard changes and camera moves. State changes arrive in onStateChanged and onStateTransition,
 * and setMapPadding recomputes the map padding from the dimensions the overlay views report before
 * running any pending camera update. onCreate must finish bindViewModels before the drawer,
 * controllers and deeplinks use legacyMapViewModel; map work waits in deferredActions until
 * onMapReady, and the event bus handlers receive events only between onStart and onStop.
 * Subclasses supply onInitialLocation, which onMapReady reaches through centerOnStartLocation.
 */
package via.rider.activities;

import javax.inject.Inject;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import hinwech.neumunster.R;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import via.analytics.events.EventType;
import via.rider.AppComponent;
import via.rider.ViaRiderApplication;
import via.rider.account.data_manager.AccountDataManager;
import via.rider.account.use_case.LogOutUseCase;
import via.rider.account.viewmodel.AccountViewModel;
import via.rider.activities.common.ActivityIntentsKt;
import via.rider.activities.concessions.ConcessionsActivity;
import via.rider.activities.multileg.MultiLegRepository;
import via.rider.activities.multileg.TripDetailsViewModel;
import via.rider.activities.nextrides.MyNextJourneysActivity;
import via.rider.activities.support.SupportCenterActivity;
import via.rider.activities.tickets.AddTicketActivity;
import via.rider.activities.tickets.NativeTicketsActivity;
import via.rider.activities.tickets.RemoteTicketsActivity;
import via.rider.activities.tickets.RemoteTicketsStage;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.analytics.logs.billing.BillingAnnouncementAction;
import via.rider.analytics.logs.billing.BillingAnnouncementEvent;
import via.rider.analytics.logs.billing.BillingAnnouncementType;
import via.rider.analytics.logs.tickets.MyTicketsClickAnalyticsEvent;
import via.rider.components.NavDrawerToggle;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.components.AddressBottomView;
import via.rider.components.components.CustomMapView;
import via.rider.components.components.LazyViewStub;
import via.rider.components.components.LegacyBookingFlowView;
import via.rider.components.components.timetable.PublicTransportTimetableBottomView;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.AlwaysVisibleController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.InRideController;
import via.rider.controllers.SupportCenterController;
import via.rider.controllers.googlemap.GoogleMapController;
import via.rider.controllers.googlemap.RideVisualizationController;
import via.rider.databinding.MainMapBinding;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.dialog.SubscriptionAnnouncementDialog;
import via.rider.dialog.CallDriverDialog;
import via.rider.eventbus.event.CallDriverEvent;
import via.rider.frontend.entity.driver.DriverInfo;
import via.rider.eventbus.event.CameraUpdateRequestEvent;
import via.rider.eventbus.event.CloseActiveDialogEvent;
import via.rider.eventbus.event.ContactDriverEvent;
import via.rider.eventbus.event.LogoutEvent;
import via.rider.eventbus.event.MapCameraUpdateEvent;
import via.rider.eventbus.event.PaymentMethodClickEvent;
import via.rider.eventbus.event.ResetTimerEvent;
import via.rider.eventbus.event.UpdateMapPaddingEvent;
import via.rider.features.accept_proposals.usecase.ProposalErrorHandler;
import via.rider.features.authentication.domain.AuthenticationEntryPoint;
import via.rider.features.common.StateMachineDrawerAdapter;
import via.rider.features.common.accessibility.AccessibilityVisibilityHelper;
import via.rider.features.common.dialog.DialogHolder;
import via.rider.features.common.dialog.DialogViewActionHandler;
import via.rider.features.common.drawer.DrawerRouter;
import via.rider.features.common.drawer.DrawerScreen;
import via.rider.features.common.drawer.di.DrawerRouterProvider;
import via.rider.features.common.use_case.ErrorDialogHelper;
import via.rider.features.common.use_case.LifecycleCallbackRunner;
import via.rider.features.deeplinks.SsoWebLoginIntentFactory;
import via.rider.features.deeplinks.DeeplinkHandler;
import via.rider.features.deeplinks.data_source.DeepLinkDataSource;
import via.rider.features.deeplinks.model.AuthenticatedDeeplink;
import via.rider.features.deeplinks.usecase.DeepLinkUseCase;
import via.rider.features.dialog.ProposalDialogHelper;
import via.rider.features.dialogs.AppDialog;
import via.rider.features.extra_passengers.di.module.ProposalFlowHelperModule;
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository;
import via.rider.features.feedback.FeedbackDialogManager;
import via.rider.features.feedback.FeedbackViewModel;
import via.rider.features.heartbeat.HeartBeatManager;
import via.rider.features.heartbeat.HeartbeatInfoRepository;
import via.rider.features.heartbeat.model.HeartbeatInfo;
import via.rider.features.history.list.presentation.HistoryActivity;
import via.rider.features.home_search_screen.HomeSearchDrawerScreen;
import via.rider.features.home_search_screen.usecase.data_sources.RideCappingDataSource;
import via.rider.features.home_search_screen.viewmodel.InteractionsViewModel;
import via.rider.features.map.delegates.MyLocationDotVisibilityDelegate;
import via.rider.features.map.main.MapMainState;
import via.rider.features.map_debug.ZoomLevelViewModel;
import via.rider.features.multiple_city_env.delegates.UpdateActiveCityByPolygonDelegate;
import via.rider.features.navigation.NavigationItem;
import via.rider.features.navigation.NavigationLauncher;
import via.rider.features.navigation_drawer.NavDrawerManager;
import via.rider.features.payments.providers.PaymentClientsContainer;
import via.rider.features.payments.usecase.ConfirmPaymentUseCase;
import via.rider.features.permissions.NotificationPermissionChecker;
import via.rider.features.poi.viewmodel.PoiViewModel;
import via.rider.features.proposal.delegates.ProposalDialogEventDelegate;
import via.rider.features.service_area.model.ServiceArea;
import via.rider.features.service_area.model.ServiceAreaSelection;
import via.rider.features.service_area.model.ServicePolygon;
import via.rider.features.service_area.module.PolygonsRepositoryModule;
import via.rider.features.service_area.module.ServiceAreaRepositoryModule;
import via.rider.features.service_area.usecase.GetPolygonByLocationUseCase;
import via.rider.features.service_area.viewmodel.PolygonsViewModel;
import via.rider.features.splash.exceptions.SplashConnectionException;
import via.rider.features.splash.ui.GetStartedActivity;
import via.rider.features.splash.ui.SplashViewModel;
import via.rider.features.splash.ui.ViaSplashOverlayPresenter;
import via.rider.features.splash.usecase.AppLaunchTracker;
import via.rider.features.splash.usecase.SplashV2Toggle;
import via.rider.features.subservices.SubServicesViewModel;
import via.rider.features.subservices.events.SubServicesChangedEvent;
import via.rider.features.subservices.usecase.SubServicePolygonZoomUseCase;
import via.rider.features.support.SupportEmailSender;
import via.rider.features.timeslots.state.TimeslotsState;
import via.rider.features.timeslots.viewmodel.HomePrescheduleTimeslotsViewModel;
import via.rider.features.trip_details.usecase.RideMapResetUseCase;
import via.rider.features.tutorial.viewmodel.TutorialOverlayViewModel;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.features.user_engagement.in_app_messages.ui.InboxBrazeActivity;
import via.rider.features.user_engagement.push_notifications.FcmTokenManager;
import via.rider.features.van_route.AnimatedVanMarkerCameraUpdateDelegate;
import via.rider.features.van_route.VanRouteController;
import via.rider.features.wait_for_ride.analytics.WaitForRideLegsAnalyticsEvent;
import via.rider.features.wait_for_ride.usecase.WaitForRideAnalyticsTracker;
import via.rider.features.web_verification.repository.WebVerificationRepository;
import via.rider.features.web_verification.repository.WebVerificationRepositoryProvider;
import via.rider.features.zoom_button.LegacyTripDetailsZoomButtonViewModel;
import via.rider.features.zoom_button.ui.ZoomButtonView;
import via.rider.features.zoom_button.usecase.ZoomCameraUpdateUseCase;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.ServicePolyline;
import via.rider.frontend.entity.location.ViaLatLng;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.error.SubscriptionRequiredError;
import via.rider.frontend.response.GetLineInfoResponse;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.LocationUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.interfaces.MapScreenHost;
import via.rider.interfaces.NavigationDrawerListener;
import via.rider.interfaces.NonceCreationListener;
import via.rider.interfaces.PayloadWithCore;
import via.rider.managers.ApiErrorHandler;
import via.rider.managers.ConfigManager;
import via.rider.model.CenteringButtonType;
import via.rider.model.LocationSelectionState;
import via.rider.model.NavigationDrawerItem;
import via.rider.model.ProfileDeeplink;
import via.rider.model.ProposalDeeplink;
import via.rider.model.ProposalDeeplinkWrapper;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.payments.PaymentRequest;
import via.rider.repository.AnalyticsRepositoryEntryPoint;
import via.rider.repository.RiderConsentStatusRepository;
import via.rider.repository.SunshineChatRepository;
import via.rider.repository.WelcomeMessageRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.statemachine.TripStateMachine;
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent;
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent;
import via.rider.statemachine.events.idle.ClickIdleLocationButtonWithGpsTurnedOffEvent;
import via.rider.statemachine.events.map.MapReadyEvent;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.BaseRiderTripState;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState;
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState;
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState;
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState;
import via.rider.statemachine.states.idle.suggestions.SetOriginLastKnownLocationState;
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface;
import via.rider.statemachine.states.interfaces.IdlePublicTransportationLineDetailsInterface;
import via.rider.statemachine.states.interfaces.IdlePublicTransportationTimetableInterface;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.states.interfaces.SetOnMapInterface;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;
import via.rider.statemachine.viewaction.ActionViewActionPayload;
import via.rider.statemachine.viewaction.ButtonViewActionPayload;
import via.rider.statemachine.viewaction.IntentViewActionPayload;
import via.rider.statemachine.viewaction.LineDetailsViewActionPayload;
import via.rider.statemachine.viewaction.MapCameraUpdatePayload;
import via.rider.statemachine.viewaction.MultiLegViewActionPayload;
import via.rider.statemachine.viewaction.SizeViewActionPayload;
import via.rider.statemachine.viewaction.ViewActionPayloadAnnouncement;
import via.rider.util.AnnouncementUtils;
import via.rider.util.DeeplinkUtil;
import via.rider.util.DeferredActions;
import via.rider.util.DialogUtils;
import via.rider.util.ExternalAppLauncher;
import via.rider.util.LocationHelper;
import via.rider.util.InitialLocationUtils;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.util.GeoUtils;
import via.rider.util.ViaLocationProvider;
import via.rider.util.PermissionUtilsKt;
import via.rider.util.ProfileUtils;
import via.rider.util.ServiceAreaDebugger;
import via.rider.util.TextUtil;
import via.rider.util.UserSessionHelper;
import via.rider.util.ViaPermission;
import via.rider.util.coroutines.CollectDelegatesRunner;
import via.rider.viewmodel.AddressesViewModel;
import via.rider.viewmodel.BookingMarkersViewModel;
import via.rider.viewmodel.FloatingPinViewModel;
import via.rider.viewmodel.IdleBottomButtonsViewModel;
import via.rider.viewmodel.IdleViewModel;
import via.rider.viewmodel.InfoViewsViewModel;
import via.rider.viewmodel.LegacyMapViewModel;
import via.rider.viewmodel.MainFlowMapAdapter;
import via.rider.viewmodel.MainFlowViewModelAdapter;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;
import via.rider.viewmodel.RiderTripViewModel;
import via.rider.viewmodel.ToolbarViewModel;
import via.rider.viewmodel.TripGlobalViewModel;
import via.rider.viewmodel.ViaRiderStateMachineViewModel;
import via.rider.viewmodel.mapactivity.MapActivityViewModel;
import via.rider.viewmodel.mapactivity.OriginDestinationSelectionRepository;
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection;
import via.smvvm.ActionEvent;
import via.smvvm.BaseProgressState;
import via.smvvm.BaseStateViewModel;
import via.smvvm.dimensions.Dimension;
import via.smvvm.dimensions.DimensionType;
import via.smvvm.dimensions.DimensionsProvider;
import via.statemachine.Event;
import via.statemachine.State;
import via.statemachine.StateMachine;
import via.statemachine.interfaces.StateChangeListener;

/**
 * Every activity thats display the main map must extends this activity.
 */
public abstract class MapActivity extends MapActivityInjector implements NavigationDrawerListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, StateChangeListener, OnMapsSdkInitializedCallback, DialogHolder {

    protected static final ViaLogger logger = ViaLogger.getLogger(MapActivity.class);

    /**
     * Set in bindViewModels from the value of the LiveData the state machine returns; the drawer
     * setup, the controllers, the deeplinks and most map methods read it, so it must be assigned
     * before setupDrawer runs in onCreate.
     */
    public LegacyMapViewModel legacyMapViewModel;

    protected AccountDataManager accountDataManager;

    /**
     * Used only to clear the booking flow when a proposal deeplink asks for it, from
     * handleProposalDeeplink or from the deeplink handler's onProposal callback.
     */
    private MapActivityViewModel mapActivityViewModel;
    private SubServicesViewModel subServicesViewModel;

    private IdleBottomButtonsViewModel setOnMapViewModel;
    protected TripDetailsViewModel tripDetailsViewModel;
    protected IdleViewModel idleViewModel;
    private FeedbackViewModel feedbackViewModel;
    protected ViewModelProvider viewModelProvider;
    private TutorialOverlayViewModel tutorialOverlayViewModel;
    protected InteractionsViewModel interactionsViewModel;
    private AccountViewModel accountViewModel;
    protected SplashViewModel splashViewModel;

    @Inject
    protected ZoomCameraUpdateUseCase zoomButtonUseCase;

    /**
     * Created by DataBindingUtil in onCreate after the launcher and authentication checks; when
     * onCreate returns early it stays null, which is why onDestroy guards it.
     */
    protected MainMapBinding binding;
    /**
     * The process-wide TripStateMachine instance; onCreate resets it and subscribes this activity
     * and stateChangeListener, and onDestroy unsubscribes both and clears its transition handlers.
     */
    protected TripStateMachine tripStateMachine;
    /**
     * Holds the rider's origin selection, read by the camera-update and polygon-debug view actions
     * and by the active-city delegate.
     */
    protected OriginDestinationSelectionRepository mapActivityState;

    @Inject
    StateMachineDrawerAdapter stateMachineDrawerAdapter;

    @Inject
    FeedbackDialogManager feedbackDialogManager;

    @Inject
    ErrorDialogHelper dialogUseCase;

    /**
     * Null until onMapReady. loadMapIfNeeded treats a non-null value as proof that the map was
     * already delivered, and animateMap, setMapStyle and moveCameraToLocation do nothing while it
     * is null.
     */
    protected GoogleMap googleMap;
    /**
     * The dialog registered through holdDialog. closeActiveDialog dismisses it,
     * DialogViewActionHandler receives it, and clearDialog forgets it.
     */
    private DialogFragment activeDialog;

    /**
     * Built in onCreate; its event bus registration happens in onMapReady and is undone in onStop.
     */
    private SupportCenterController supportCenterController;

    @Inject
    protected HeartbeatInfoRepository heartbeatHandler;
    @Inject
    protected HeartBeatManager heartbeatStatus;

    /**
     * The my-location layer's listener, handed over by the LocationSource that onMapReady
     * installs; while it is set, onLocationUpdate pushes every fix into the map.
     */
    private LocationSource.OnLocationChangedListener locationListener;
    /**
     * Non-null while location updates run; startLocationUpdates checks it to avoid a second
     * subscription and stopLocationUpdates resets it.
     */
    private LocationCallback locationCallback;

    @Inject
    protected RiderConsentStatusRepository consentStatusRepository;

    @Inject
    AppLaunchTracker splashStateUseCase;

    /**
     * Kept in a field so onDestroy can unsubscribe the same object that onCreate subscribed;
     * evaluating the method reference again would yield a different listener object.
     */
    private StateChangeListener stateChangeListener = this::onStateTransition;

    /**
     * Built in onCreate from the ride and analytics repositories; onWaitForRideLegsReceived hands
     * it the legs of each WaitForRideLegsAnalyticsEvent.
     */
    private WaitForRideAnalyticsTracker waitForRideUseCase;

    private WebVerificationRepository webVerificationRepository;

    /**
     * resumed and pendingRefresh let handleLogoutFlow wait for the foreground: a call while not
     * resumed only sets pendingRefresh, and onResume replays the flow.
     */
    protected boolean resumed;
    protected boolean pendingRefresh;

    /**
     * Every view model this activity registered with the state machine, keyed by class.
     * onActivityResult walks it to find a result handler and getPolygonsViewModel reads from it; a
     * later registration of the same class replaces the earlier entry.
     */
    private HashMap<Class<? extends BaseStateViewModel>, MutableLiveData<? extends ViaRiderStateMachineViewModel>> viewModelsByClass = new HashMap<>();

    /**
     * -1 matches no style index, so the first setMapStyle call on a ready map always applies a
     * style.
     */
    private int currentMapStyleIndex = -1;
    /**
     * Both JSON styles are built in onMapReady; setMapStyle picks mapStyle for index 0 and
     * mapStyleWithPoi for any other index.
     */
    private String mapStyle;
    private String mapStyleWithPoi;

    /**
     * Queue for work that needs the map: onCreate adds the first heartbeat and onMapReady runs the
     * queue.
     */
    private DeferredActions deferredActions = new DeferredActions();

    /**
     * Shared proposal-flow state: its schedule-proposed flag gates the current-location replay in
     * the camera-update action, and resetProposalFlow clears it after sub services change.
     */
    private ProposalFlowHelperRepository proposalFlowHelperRepository = ProposalFlowHelperModule.provideProposalFlowHelperRepository(ViaRiderApplication.getInstance());

    /**
     * Built at the end of bindViewModels; the zoom state listener, the zoom button and the
     * animated van delegate all use this one instance.
     */
    private MainFlowMapAdapter mainFlowMapAdapter;
    protected MainFlowViewModelAdapter mainFlowViewModelAdapter;

    /**
     * Resolves the service polygon for a point; findServicePolygon exposes it to
     * UpdateActiveCityByPolygonDelegate.
     */
    private GetPolygonByLocationUseCase servicePolygonUseCase = new GetPolygonByLocationUseCase(ServiceAreaRepositoryModule.provideServiceAreaRepository());
    private PoiViewModel poiViewModel;

    @Inject
    ViaSplashOverlayPresenter splashOverlayPresenter;

    private int markerPinMaxHeight;
    /**
     * One observer instance is passed to every registerViewModel call, so the actions of all
     * registered view models funnel into onViewAction.
     */
    private Observer<ActionEvent> viewActionObserver = this::onViewAction;

    protected RelativeLayout generalProgressLayout;
    @Inject
    protected DrawerRouter drawerRouter;
    protected NavDrawerToggle drawerToggle;
    @Inject
    protected VanRouteController vanRoute;
    @Inject
    protected PaymentClientsContainer paymentProvider;
    @Inject
    protected ConfirmPaymentUseCase confirmPaymentUseCase;
    @Inject
    SupportEmailSender supportCenterManager;
    @Inject
    RideCappingDataSource homeSearchDataSource;
    @Inject
    NavDrawerManager navDrawerManager;
    @Inject
    DeepLinkDataSource deeplinkDataSource;
    @Inject
    FcmTokenManager pushNotificationManager;
    @Inject
    LogOutUseCase logOutUseCase;
    @Inject
    MapMainState mapMainState;
    @Inject
    WelcomeMessageRepository welcomeMessageRepository;
    @Inject
    protected DeepLinkUseCase deeplinkUseCase;
    @Inject
    protected SsoWebLoginIntentFactory authDeeplinkHandler;
    @Inject
    protected SplashV2Toggle splashUseCase;
    protected ZoomLevelViewModel zoomLevelViewModel;
    @Inject
    NavigationLauncher navigationHelper;
    @Inject
    ProposalDialogHelper dialogHelper;
    @Inject
    ProposalErrorHandler acceptProposalHandler;
    @Inject
    SunshineChatRepository sunshineChatRepository;


    /**
     * Dismisses the held dialog only when it is attached to a fragment manager.
     * dismissAllowingStateLoss lets this run after onSaveInstanceState, and an
     * IllegalStateException from the fragment manager is logged instead of propagating.
     */
    public void closeActiveDialog() {
        if (activeDialog == null || !activeDialog.isAdded()) {
            return;
        }

        logger.debug("closeActiveDialog");
        try {
            activeDialog.dismissAllowingStateLoss();
        } catch (IllegalStateException e) {
            logger.warning("Exception while closing a dialog of type " + activeDialog.getClass().getSimpleName(), e);
        }
    }

    public CustomMapView getMapView() {
        return binding.mapView;
    }

    /**
     * Only the SetDestinationState mapping can yield DROPOFF; the SetOriginState mapping, both
     * default values and a null legacyMapViewModel all give PICKUP.
     */
    @NotNull
    public LocationSelectionState getLocationSelectionState() {
        LocationSelectionState locationSelectionState = LocationSelectionState.PICKUP;
        if (legacyMapViewModel != null) {
            locationSelectionState = legacyMapViewModel.mapState(SetOriginState.class, ignored -> LocationSelectionState.PICKUP,
                    legacyMapViewModel.mapState(SetDestinationState.class, state -> LocationSelectionState.DROPOFF, LocationSelectionState.PICKUP));
        }

        return locationSelectionState;
    }

    /**
     * Fetched from the activity's ViewModelProvider on each call, so it returns the same instance
     * that onCreate stored in poiViewModel.
     */
    @NonNull
    PoiViewModel getPoiViewModel() {
        return viewModelProvider.get(PoiViewModel.class);
    }

    /**
     * Reads the LiveData stored by getOrCreateViewModelWithFactory in bindViewModels; before that
     * the map has no PolygonsViewModel entry and the call fails on the null lookup.
     * onActivityResult calls it through resolveOrNull and skips the refetch when nothing comes
     * back.
     */
    public PolygonsViewModel getPolygonsViewModel() {
        return (PolygonsViewModel) viewModelsByClass.get(PolygonsViewModel.class).getValue();
    }

    /**
     * Passed as a method reference to MyLocationDotVisibilityDelegate, so the controller is read
     * from legacyMapViewModel each time the delegate invokes it rather than once at construction.
     */
    private GoogleMapController getGoogleMapController() {
        return legacyMapViewModel.getGoogleMapController();
    }

    /**
     * When resumed, clears the map view model's user data and logs out through AccountViewModel
     * with the flags true and false; otherwise it only marks pendingRefresh, and onResume calls
     * this method again.
     */
    public void handleLogoutFlow() {
        if (resumed) {
            // Cleared first so the onResume replay does not start a second logout.
            pendingRefresh = false;
            legacyMapViewModel.clearUserData();
            accountViewModel.logout(true, false);
        } else {
            pendingRefresh = true;
        }

    }

    /**
     * Opens the share screen, with the free-rides promo code when that program is on.
     */
    private void openShareScreen() {
        startActivityWithAnimation(shareIntentBuilder.buildShareIntent(this));
    }

    private void openFavorites() {
        // Request code 5 has no case in the switch of onActivityResult, so only legacyMapViewModel
        // and the registered view models can act on this result.
        startActivityForResultWithAnimation(new Intent(this, FavoritesActivity.class), 5);
    }

    /**
     * Callback for UpdateActiveCityByPolygonDelegate; it returns Unit because the delegate
     * consumes it as a Kotlin function.
     */
    private Unit onLocationSelected(ViaLatLng location) {
        MapActivityExtKt.updateCityForLocation(this, location);
        return Unit.INSTANCE;
    }

    /**
     * Looks the point up in polygon coordinate order (getPolygonStyleLatLng) through
     * GetPolygonByLocationUseCase.
     */
    private ServicePolygon findServicePolygon(ViaLatLng viaLatLng) {
        return servicePolygonUseCase.getPolygon(viaLatLng.getPolygonStyleLatLng(), true);
    }

    /**
     * Used by AnimatedVanMarkerCameraUpdateDelegate to follow the van path; while the map
     * controller is absent the request is dropped.
     */
    private Unit moveMapCameraTo(LatLng latLng) {
        if (legacyMapViewModel.getGoogleMapController() != null) {
            legacyMapViewModel.getGoogleMapController().centerOnLatLng(latLng);
        }
        return Unit.INSTANCE;
    }

    @Override
    public void holdDialog(@NotNull DialogFragment dialogFragment) {
        this.activeDialog = dialogFragment;
    }

    @Override
    public void clearDialog() {
        this.activeDialog = null;
    }

    /**
     * Observer of the dialogs TripDetailsViewModel emits; null emissions are ignored and the rest
     * are shown through ErrorDialogHelper.
     */
    private void showDialogFromUseCase(AppDialog dialog) {
        if (dialog != null) {
            dialogUseCase.show(dialog, this);
        }
    }

    private void onNavigationEvent(NavigationItem navigationItem) {
        navigationHelper.launch(this, navigationItem);
    }

    /**
     * The booking flow view is inflated lazily, on the first transition whose current state is a
     * supported one. Each transition into a supported state is passed to the view, which shows
     * that state's step; any other state hides it.
     */
    private void onStateTransition(State currState, State newState) {
        if (LegacyBookingFlowView.prescheduleStateClasses.stream().anyMatch(c -> c.isInstance(currState))) {
            if (!legacyBookingFlowHolder.isInflated()) {
                // Inflating the stub for the first time runs onBookingFlowStubInflated, the
                // callback given to LazyViewStub in onCreate, which hands the view its
                // ProposalViewModel before the transition is forwarded.
                legacyBookingFlowHolder.inflate();
                legacyBookingFlowHolder.getInflatedView().getTransition(currState, newState);
            } else {
                legacyBookingFlowHolder.getInflatedView().setVisibility(View.VISIBLE);
                legacyBookingFlowHolder.getInflatedView().getTransition(currState, newState);
            }
        } else if (legacyBookingFlowHolder.isInflated()) {
            legacyBookingFlowHolder.getInflatedView().setVisibility(View.GONE);
        }
    }

    /**
     * Opens ViaPass only after the connectivity check passes; request code 10 has no case in
     * onActivityResult and reaches only the view-model handlers.
     */
    private void openViaPass(View v) {
        checkConnectivityThen(this::onViaPassClick, v);
    }

    private void onViaPassClick(Boolean result) {
        if (result) {
            startActivityForResultWithAnimation(ViaPassActivity.createIntent(this), 10);
        }
    }

    /**
     * Runs through the LifecycleCallbackRunner set up for map_camera_update_action. setMapPadding
     * is called with no explicit height (-1), which ends in animateMap for the payload, and the
     * event is then consumed. When the flag is set and both an IdleStatePayload and an origin
     * selection exist, the current-location click is dispatched again with the origin's
     * coordinates. The Long argument is not read.
     */
    private Unit onCameraUpdate(@NonNull ActionEvent event, State state, boolean shouldActivateCurrentLocationClick, Long l) {
        MapCameraUpdatePayload mapCameraUpdatePayload = (MapCameraUpdatePayload) event.getPayload();
        setMapPadding(state, null, -1, mapCameraUpdatePayload);
        event.consume();

        if (shouldActivateCurrentLocationClick) {

            IdleStatePayload payload = (IdleStatePayload) state.getPayload();
            UserLocationSelection currentLocation = mapActivityState.getOriginSelection();

            if (payload != null && currentLocation != null) {
                tripStateMachine.dispatch(new Event.Builder(ClickIdleCurrentLocationButtonEvent.class)
                        .setPayload(currentLocation.getLatLng()));
            }
        }
        return null;
    }

    /**
     * OK on the fallback API error dialog dispatches the announcement's OK button event; when the
     * payload has no OK button, handleViewActionButton does nothing.
     */
    private void onSkipBillingAnnouncementOk(@NonNull ViewActionPayloadAnnouncement viewActionPayload, DialogInterface dialogInterface, int i) {
        handleViewActionButton(viewActionPayload.getButtons().get(AnnouncementButtonAction.OK));
    }

    /**
     * Tracks a legacy event of type Other with the given name and an empty property map.
     */
    private void logAnalyticsEvent(String name) {
        AnalyticsEntryPoint.get()
                .analyticsTracker()
                .track(new LegacyAnalyticsEvent(name, EventType.Other, new HashMap<>()));
    }

    private void onSubscriptionAnnouncementAction(ButtonViewActionPayload buttonViewActionPayload, AnnouncementButtonAction it) {
        handleViewActionButton(buttonViewActionPayload);
    }

    /**
     * Always records the Shown action. The ride id passes through String.valueOf, so a null id is
     * sent as the text "null".
     */
    private void logBillingEvent(BillingAnnouncementType announcementType, AccessFromScreenEnum accessFromScreen, Long rideId) {
        logBillingAnnouncementEvent(BillingAnnouncementAction.Shown.INSTANCE, announcementType, accessFromScreen, rideId);
    }

    private void logBillingAnnouncementEvent(BillingAnnouncementAction action, BillingAnnouncementType announcementType,
                                             AccessFromScreenEnum accessFromScreen, Long rideId) {
        AnalyticsEntryPoint.get()
                .analyticsTracker()
                .track(new BillingAnnouncementEvent(String.valueOf(rideId), action, announcementType, accessFromScreen));
    }

    /**
     * Each call registers the class with the state machine together with viewActionObserver and
     * stores the returned LiveData under the class, replacing any earlier entry; bindViewModels
     * calls it twice for BookingMarkersViewModel and for IdleBottomButtonsViewModel.
     */
    private <T extends ViaRiderStateMachineViewModel> MutableLiveData<T> getOrCreateViewModel(Class<T> viewModelClass) {
        MutableLiveData<T> liveData = tripStateMachine.registerViewModel(this, viewModelClass, viewActionObserver);
        viewModelsByClass.put(viewModelClass, liveData);
        return liveData;
    }

    /**
     * Variant for view models that need constructor arguments; bindViewModels uses it for
     * PolygonsViewModel, whose factory carries the application and a polygons repository.
     */
    private <T extends ViaRiderStateMachineViewModel> MutableLiveData<T> getOrCreateViewModelWithFactory(Class<T> viewModelClass,
                                                                                                       ViewModelProvider.Factory factory) {
        MutableLiveData<T> liveData = tripStateMachine.registerViewModelWithFactory(this, viewModelClass, factory, viewActionObserver);
        viewModelsByClass.put(viewModelClass, liveData);
        return liveData;
    }

    /**
     * Switches on the action's type string. currentState is read once before the switch, so every
     * branch works with the state current at dispatch even if the branch itself dispatches events;
     * unknown types reach the empty default.
     */
    private void onViewAction(ActionEvent eventViewAction) {
        logger.debug("ViewAction observed of type: " + eventViewAction.getType());
        State currentState = TripStateMachine.getInstance().getState();
        switch (eventViewAction.getType()) {
            case "show_announcement_dialog_action":
                ((DialogFragment) eventViewAction.getPayload()).show(getSupportFragmentManager(), MapActivity.class.getSimpleName());
                break;
            case "show_skip_billing_announcement_action": {
                ViewActionPayloadAnnouncement announcementPayload = (ViewActionPayloadAnnouncement) eventViewAction.getPayload();
                if (announcementPayload != null) {
                    // The nested mapErrorOfType calls try the announcement of a PaymentError
                    // first, with a CreditCardInvalid announcement as the fallback and null last;
                    // isShowable then chooses between the announcement dialog and a plain API
                    // error dialog.
                    Announcement announcement = announcementPayload.mapErrorOfType(PaymentError.class, APIError::getAnnouncement,
                            announcementPayload.mapErrorOfType(CreditCardInvalid.class, APIError::getAnnouncement, null));
                    if (AnnouncementUtils.isShowable(announcement)) {
                        DialogUtils.showAnnouncement(this, announcement, DefaultAnnouncementDialog.AnnouncementType.SKIP_BILLING_PROPOSAL,
                                new SkipBillingAnnouncementListener(this, announcementPayload), findViewById(R.id.progress_layout));
                        // The Shown billing event is logged only on the announcement path; the
                        // fallback error dialog logs nothing.
                        logBillingEvent(BillingAnnouncementType.SkipBillingProposal.INSTANCE, AccessFromScreenEnum.Proposal, announcementPayload.getRideId());
                    } else {
                        showApiError(announcementPayload.getError(), (dialogInterface, i) ->
                                onSkipBillingAnnouncementOk(announcementPayload, dialogInterface, i));
                    }
                }
                break;
            }
            case "activity_back_button_click_action":
                // Calls the framework back handling directly, bypassing the drawer, view-model and
                // bottom-view checks of this class's onBackPressed.
                super.onBackPressed();
                break;
            case "calculate_height_view_action":
                calculateMarginHeight((SizeViewActionPayload) eventViewAction.getPayload());
                break;
            case "activity_open_payment_methods":
                ProfileUtils.openPaymentMethodEditor(MapActivity.this, (AccessFromScreenEnum) eventViewAction.getPayload(), false, binding.progressOverlay);
                break;
            case "SHOW_ALERT_DIALOG_ACTION":
            case "show_api_error_action":
                // Alert and API error actions both go to DialogViewActionHandler, which is given
                // the currently held dialog and this activity for both remaining arguments.
                new DialogViewActionHandler(eventViewAction, activeDialog, this, this).handleViewAction();
                break;
            case "set_keyboard_visibility_action":
                // A null payload leaves the keyboard as it is; true shows it and false hides it.
                if (eventViewAction.getPayload() != null) {
                    Boolean showKeyboard = (Boolean) eventViewAction.getPayload();
                    if (showKeyboard) {
                        KeyboardUtils.showKeyboard(this);
                    } else {
                        KeyboardUtils.hideKeyboard(this);
                    }
                }
                break;
            case "open_external_email_app":
                ExternalAppLauncher.openEmailApp(this);
                break;
            case "map_camera_update_action": {
                if (isPendingForAssignment()) {
                    logger.debug("we are in pending for assignment. do not change map paddings cause the searching for driver activity is visible");
                    break;
                }

                // True only on first entry into SetOriginAfterProposalState, when the previous
                // state was of another class, and when no schedule was proposed; onCameraUpdate
                // then replays the current-location click.
                boolean shouldActivateCurrentLocationClick = currentState instanceof SetOriginAfterProposalState &&
                        !tripStateMachine.isPreviousStateClassEquals(SetOriginAfterProposalState.class) &&
                        !proposalFlowHelperRepository.getScheduleProposed();

                // Camera updates for the proposal list and prescheduled validation states are
                // dropped, leaving their padding as it was, unless the replay flag above is set.
                if (!shouldActivateCurrentLocationClick &&
                        (currentState instanceof RequestingValidatePrescheduledRideState ||
                                currentState instanceof ProposalsListState ||
                                currentState instanceof PrescheduleProposalsListState)) {

                    break;
                }

                // Padding and camera work are deferred to LifecycleCallbackRunner, using the state
                // captured before the switch rather than the state current when the callback runs.
                new LifecycleCallbackRunner(getLifecycle(), l -> onCameraUpdate(eventViewAction, currentState, shouldActivateCurrentLocationClick, l));
                break;
            }
            case "finish_activity":
                finish();
                break;
            case "dialog_from_announcement_utils_action": {
                ActionViewActionPayload actionViewActionPayload = (ActionViewActionPayload) eventViewAction.getPayload();
                // The generic error dialog appears when the error is not an APIError or when
                // showAnnouncementDialog reports that it showed nothing; a null payload or null
                // error shows nothing. Dismissing that dialog calls the payload's callback with
                // TRUE.
                if (actionViewActionPayload != null
                        && actionViewActionPayload.getError() != null
                        && (!(actionViewActionPayload.getError() instanceof APIError)
                        || !AnnouncementUtils.showAnnouncementDialog(this, ((APIError) actionViewActionPayload.getError()).getAnnouncement(),
                        new AnnouncementErrorListener(this, actionViewActionPayload), binding.progressOverlay, AccessFromScreenEnum.Proposal))) {
                    showApiError(actionViewActionPayload.getError(), (dialogInterface, i) ->
                            actionViewActionPayload.getCallback().call(Boolean.TRUE));
                }
                break;
            }
            case "show_subscription_announcement_action": {
                ViewActionPayloadAnnouncement payloadAnnouncement = (ViewActionPayloadAnnouncement) eventViewAction.getPayload();
                if (payloadAnnouncement != null) {
                    // The dialog appears only when the payload carries an OPEN_SUBSCRIPTION_FORM
                    // button; the dialog's action dispatches that button's event and the Shown
                    // event is logged.
                    ButtonViewActionPayload buttonViewActionPayload = payloadAnnouncement.getButtons().get(AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM);
                    if (buttonViewActionPayload != null) {
                        new SubscriptionAnnouncementDialog(this, payloadAnnouncement.getErrorOfType(SubscriptionRequiredError.class).getAnnouncement(), action -> onSubscriptionAnnouncementAction(buttonViewActionPayload, action)).show();
                        logBillingEvent(BillingAnnouncementType.SubscriptionRequired.INSTANCE, AccessFromScreenEnum.Proposal, payloadAnnouncement.getRideId());
                    }
                }
                break;
            }
            case "activity_connectivity_dialog_action": {
                // A non-null payload must be the click listener for the no-connection dialog;
                // otherwise null is passed as the listener.
                DialogInterface.OnClickListener callback = eventViewAction.getPayload() != null ? (DialogInterface.OnClickListener) eventViewAction.getPayload() : null;
                DialogUtils.showNoConnectionDialog(this, callback);
                break;
            }
            case "start_activity": {
                IntentViewActionPayload payload = (IntentViewActionPayload) eventViewAction.getPayload();
                // The result comes back to onActivityResult under the payload's request code.
                startActivityForResultWithAnimation(payload.getIntent(), payload.getRequestCode());
                break;
            }
            case "show_address_bottom_view_action":
                binding.addressBottomView.setCurrentViewType((AddressBottomView.ViewType) eventViewAction.getPayload());
                break;
            case "show_polygons_debug_info_action":
                // Runs only with debug info enabled and a payload carrying core data; the polygons
                // containing the origin are handed to ServiceAreaDebugger and logged, and without
                // an origin selection nothing is logged.
                if (ServiceAreaDebugger.isDebugInfoEnabled() && currentState.getPayload() instanceof PayloadWithCore) {
                    UserLocationSelection value = mapActivityState.getOriginSelection();
                    ViaLatLng currentLocation = value != null ? value.getLatLng() : null;
                    if (currentLocation != null) {
                        PolygonsViewModel polygonsViewModel = getPolygonsViewModel();
                        ServiceAreaDebugger.updateContainingPolygons(polygonsViewModel.findPolygonsContaining(currentLocation.getPolygonStyleLatLng()));
                        ServiceAreaDebugger.logOriginPolygons();
                    }
                }
                break;
            case "show_multi_leg_route_on_map":
                if (eventViewAction.getPayload() != null) {
                    MultiLegViewActionPayload viewActionPayload2 = (MultiLegViewActionPayload) eventViewAction.getPayload();
                    // Draws the legs with the second argument true and then tells the payload it
                    // was shown.
                    legacyMapViewModel.showMultiLegRoute(viewActionPayload2.getLegs(), true);
                    viewActionPayload2.notifyShown();
                }
                break;
            case "show_error_dialog": {
                Throwable error = (Throwable) eventViewAction.getPayload();
                // The error dialog is shown without a click listener.
                showApiError(error, null);
                break;
            }
            case "show_timetable_bottom_view_action":
                if (eventViewAction.getPayload() != null) {
                    KeyboardUtils.hideKeyboard(MapActivity.this);
                    // The keyboard is hidden before the timetable sheet shows the requested view
                    // type and is attached to this activity.
                    binding.timetableBottomView.showView((PublicTransportTimetableBottomView.ViewType) eventViewAction.getPayload());
                    binding.timetableBottomView.attachActivity(MapActivity.this);
                }
                break;
            case "activity_toggle_drawer_action":
                binding.drawerLayout.toggleDrawer(false);
                break;
            case "legacy_map_open_feedback_action":
                supportCenterManager.sendEmailWithLogs(null, null);
                break;
            case "show_line_details_route_on_map":
                if (eventViewAction.getPayload() != null) {
                    LineDetailsViewActionPayload viewActionPayload = (LineDetailsViewActionPayload) eventViewAction.getPayload();
                    // The map view model draws the line route, and the line's polylines also
                    // become the booking markers' route points, with no start point appended.
                    legacyMapViewModel.showLineDetailsRoute(viewActionPayload);
                    GetLineInfoResponse response = viewActionPayload.getLineInfoResponse();
                    setMapPolylines(ObjectUtils.resolveOrNull(() -> response.getPolylines()), null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Queued in onCreate with the heartbeat read at that moment, so once the map is ready it
     * replays that snapshot rather than a newer one.
     */
    private void onHeartbeat(HeartbeatInfo heartbeatInfo) {
        legacyMapViewModel.onHeartbeat(heartbeatInfo, true);
    }

    /**
     * Collapsing the drawer recomputes padding with no state and no explicit height, so the
     * overlay views' reported dimensions decide.
     */
    private void onDrawerScreenChanged(DrawerScreen drawerScreen) {
        if (drawerScreen instanceof DrawerScreen.Collapsed) {
            setMapPadding(null, null, -1, null);
        }
    }

    /**
     * Created in onCreate right before stateChangeListener subscribes; onStateTransition reads it
     * on every transition.
     */
    private LazyViewStub<LegacyBookingFlowView> legacyBookingFlowHolder;

    /**
     * Runs on the first inflate; the view gets the ProposalViewModel LiveData registered with the
     * state machine.
     */
    private void onBookingFlowStubInflated(ViewStub stub, LegacyBookingFlowView view) {
        view.setViewModel(this.getOrCreateViewModel(ProposalViewModel.class));
    }

    /**
     * The session helper is cleared at once, even when handleLogoutFlow defers the rest of the
     * logout to onResume.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        UserSessionHelper.getInstance().clear();
        handleLogoutFlow();
    }

    @Inject
    protected AccessibilityVisibilityHelper accessibilityVisibilityHelper;
    @Inject
    protected MultiLegRepository multiLegRepository;

    /**
     * Observer of the van controller's zoom LiveData registered in onMapReady; it only records the
     * level in ZoomLevelViewModel.
     */
    private void animateMapFromZoom(Float zoom) {
        zoomLevelViewModel.setZoomLevel(zoom);
    }

    /**
     * Walks the overlay tree depth-first: every child group is processed before this group's
     * direct children add their own dimensions, so entries from deeper views are already in the
     * map when shallower views of the same type add to them. A child that is both a group and a
     * provider is counted after its descendants.
     */
    private void applyDimensionsRecursively(ViewGroup viewGroup, Map<DimensionType, Dimension> resultMap) {
        int childCount = viewGroup.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View view = viewGroup.getChildAt(i);
                if (view instanceof ViewGroup) {
                    applyDimensionsRecursively((ViewGroup) view, resultMap);
                }
            }
        }

        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof DimensionsProvider) {
                DimensionsProvider extractor = (DimensionsProvider) view;
                List<Dimension> dimensions = extractor.getDimensions();
                if (dimensions != null) {
                    for (Dimension current : dimensions) {

                        // Dimensions of the same type accumulate: with BOTTOM stored at value 120
                        // and offset 0, a view reporting 80 and offset 10 is stored as 200 with
                        // offset 10. The stored entry is that view's own Dimension object, updated
                        // in place.
                        if (resultMap.containsKey(current.getType())) {
                            Dimension df = resultMap.get(current.getType());
                            current.setValue(df.getValue() + current.getValue());
                            current.setOffset(df.getOffset() + current.getOffset());
                        }
                        resultMap.put(current.getType(), current);
                    }
                }
            }
        }
    }

    /**
     * Moves only the centering button's bottom margin; the map's own padding comes from
     * setMapPadding.
     */
    private void setBottomPadding(int bottomPadding, boolean isAnimated) {
        binding.centeringButton.setBottomMargin(bottomPadding, isAnimated);
    }

    /**
     * ROUTE mode recentres on the in-ride route and returns the button to LOCATION; any other mode
     * asks for the rider's location, which in a line-details state draws the route and switches
     * the button to ROUTE.
     */
    private void onCenteringButtonClick(View view) {

        if (CenteringButtonType.ROUTE.equals(binding.centeringButton.getButtonType())) {
            this.centerOnInRideRoute();
        } else {
            this.requestLocation(null);
        }
    }

    /**
     * Route points are the polylines followed by the optional start point: two polyline points
     * plus a start give three points, and with neither an empty list is set. Nothing happens until
     * the binding's BookingMarkersViewModel has a value.
     */
    private void setMapPolylines(@Nullable List<ViaLatLng> polylines, @Nullable LatLng startLocation) {
        BookingMarkersViewModel bookingMarkersViewModel = binding.getBookingMarkersViewModel().getValue();
        if (bookingMarkersViewModel != null) {
            ArrayList<ViaLatLng> result = new ArrayList<>();
            if (polylines != null) {
                result.addAll(polylines);
            }
            if (startLocation != null) {
                result.add(ViaLatLng.fromGoogle(startLocation));
            }
            bookingMarkersViewModel.setRoutePoints(result);
        }
    }

    /**
     * Receives the fixes requested by startLocationUpdates with a 1000 ms interval. Each fix goes
     * to the map's my-location layer once it has activated the LocationSource, and only in
     * IdleState also updates the current-location button.
     */
    private void onLocationUpdate(Location location) {
        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        }

        if (tripStateMachine.isStateInstanceOf(IdleState.class)) {
            onLocationChanged(location);
        }
    }

    void onLocationChanged(Location location) {
        idleViewModel.updateCurrentLocationButtonVisibility(location, null);
    }

    /**
     * Mirrors FeedbackViewModel's tracking flag into the map view model, starting or stopping its
     * location tracking.
     */
    private void onLocationTrackingChanged(Boolean isViewModelTracking) {
        if (isViewModelTracking) {
            legacyMapViewModel.startLocationTracking();
        } else {
            legacyMapViewModel.stopLocationTracking();
        }
    }

    /**
     * Null emissions are ignored; other errors go to the map view model with a null first
     * argument.
     */
    private void onTripError(APIError apiError) {
        if (apiError == null) {
            return;
        }

        legacyMapViewModel.onError(null, apiError);
    }

    /**
     * Does nothing until the deeplink data source reports ready; then proposal deeplinks, page
     * deeplinks and the post-launch intent are handled in that order.
     */
    private void handleIntent(Intent intent) {
        if (!isAppReady()) {
            return;
        }

        handleProposalDeeplink(intent);
        handlePageDeeplink();
        startPostLaunchIntent(intent);
    }

    /**
     * A null pair means there is no ride to rate, so the rate dialog is dismissed unless the
     * activity is finishing. Otherwise the ride map is reset through RideMapResetUseCase before
     * the rate-your-ride dialog opens with the post-ride data and the feedback parcel.
     */
    private void onTripDetailsLoaded(@NonNull RideMapResetUseCase resetUseCase, Pair<PostRideDataResponse, RideFeedbackParcel> feedbackData) {
        if (feedbackData == null) {
            if (!isFinishing()) {
                feedbackDialogManager.dismissRateDialog();
            }

            return;
        }

        resetUseCase.resetRide();
        feedbackDialogManager.showRateYourRideDialog(legacyMapViewModel.getMapScreenHost(), feedbackViewModel,
                feedbackData.getFirst(), feedbackData.getSecond());
    }

    /**
     * This method checks if there is a connection and prompts a dialog if not
     *
     * @param callback - executed with a boolean representing the connectivity
     */
    private void checkConnectivityThen(@NonNull ActionCallback<Boolean> callback, View viewToClick) {
        // Offline, the clicked view is made unclickable while the no-connection dialog is up, so
        // further taps on it do nothing; the dialog's button makes it clickable again and reports
        // false to the callback.
        if (!ConnectivityUtils.isConnected(this)) {
            if (viewToClick != null) {
                viewToClick.setClickable(false);
            }
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> {
                if (viewToClick != null) viewToClick.setClickable(true);
                callback.call(false);
            });
        } else {
            // Online, the callback runs at once with true, on the caller's thread.
            callback.call(true);
        }
    }

    private void openRideCredit(View v) {
        checkConnectivityThen(this::onRideCreditClick, v);
    }

    /**
     * Opens ride credit with request code 8, which has no case in onActivityResult and reaches
     * only the view-model handlers.
     */
    private void onRideCreditClick(Boolean result) {
        Intent intent = RideCreditActivity.createIntent(this);
        startActivityForResultWithAnimation(intent, 8);
    }

    /**
     * The extra holds a serialized AuthenticatedDeeplink; an intent is built and started only for
     * a non-null deeplink, and the extra stays on the intent.
     */
    private void startPostLaunchIntent(Intent intent) {
        if (intent.hasExtra("post_launch_intent")) {
            AuthenticatedDeeplink deeplink = (AuthenticatedDeeplink) intent.getSerializableExtra("post_launch_intent");
            if (deeplink != null) {
                startActivity(MapActivityExtKt.buildDeeplinkIntent(deeplink, this));
            }
        }
    }

    /**
     * A second call while a callback is held returns without subscribing again. Updates are
     * requested with a 1000 ms interval and delivered to onLocationUpdate.
     */
    void startLocationUpdates() {
        if (locationCallback != null) {
            return;
        }
        locationCallback = LocationHelper.getInstance().startLocationUpdates(this::onLocationUpdate, 1000L);
    }

    /**
     * Hands the current callback to LocationHelper and forgets it, so the next
     * startLocationUpdates subscribes anew.
     */
    void stopLocationUpdates() {
        LocationHelper.getInstance().stopLocationUpdates(locationCallback);
        locationCallback = null;
    }

    /**
     * Same steps as the deeplink handler's onProposal callback: optionally clear the flow, then
     * publish the wrapped deeplink on TripGlobalViewModel.
     */
    private void handleProposalDeeplink(Intent intent) {
        ProposalDeeplink deeplink = deeplinkUseCase.parse(intent);
        if (deeplink != null) {
            if (deeplink.shouldClearFlow()) {
                mapActivityViewModel.clearFlow();
            }
            ProposalDeeplinkWrapper wrapper = new ProposalDeeplinkWrapper(deeplink);
            viewModelProvider.get(TripGlobalViewModel.class).setProposalDeeplink(wrapper);
        }
    }

    /**
     * The proposal flag is true only when the current state is a ProposalState and no date was
     * given; a date is sent as epoch milliseconds. The result returns under request code 12, where
     * onActivityResult closes open drawers when the pickup-time extra is true.
     */
    private void onScheduledRidesClick(@Nullable Date date, String origin, Boolean result) {

        if (Boolean.TRUE.equals(result)) {
            Intent intent = new Intent(this, MyNextJourneysActivity.class);
            intent.putExtra("via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA",
                    ProposalState.class.isInstance(TripStateMachine.getInstance().getState()) && date == null);
            if (date != null) {
                intent.putExtra("via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA", date.getTime());
            }
            intent.putExtra("via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA", origin);
            startActivityForResultWithAnimation(intent, 12);
        }

    }

    public void openScheduledRides(View v, @Nullable Date date, String origin) {
        this.checkConnectivityThen(r -> onScheduledRidesClick(date, origin, r), v);
    }

    /**
     * Launches only on a true result. The anonymous handler reports every state class as enabled
     * and leaves both permission callbacks empty; launchActivityFromUseCase receives it as the
     * launch request for the support center.
     */
    private void onHelpCenterClick(final String origin, Boolean result) {
        if (result) {
            launchActivityFromUseCase(new HelpCenterButtonViewActionHandler(this, SupportCenterActivity.class, origin) {
                @Override
                public boolean isEnabled(@NonNull Class<BaseRiderTripState> stateClass) {
                    return true;
                }

                @Override
                public void onPermissionGranted() {

                }

                @Override
                public void onPermissionDenied() {

                }
            });
        }
    }

    /**
     * With isConnectivityRequired false the help center opens without any connection check.
     */
    public void openHelpCenter(View v, String origin, boolean isConnectivityRequired) {
        ActionCallback<Boolean> callback = r -> onHelpCenterClick(origin, r);
        if (isConnectivityRequired) {
            checkConnectivityThen(callback, v);
        } else {
            callback.call(true);
        }
    }

    public void openTickets() {
        checkConnectivityThen(this::onTicketsClick, null);
    }

    /**
     * Only a TRUE result opens the native tickets screen; after the offline dialog nothing opens.
     */
    private void onTicketsClick(Boolean result) {
        if (Boolean.TRUE.equals(result)) {
            launchActivityFromUseCase(NativeTicketsActivity.createIntent(this));
        }
    }

    /**
     * Clears the loading flag set in onRemoteTicketsStage. A response with a URL opens the remote
     * tickets screen with its title, URL and the domains allowed to run JavaScript, marked as
     * opened from the side menu; a null response or empty URL shows the generic server error.
     */
    private void onWebTicketsResponse(WebVerificationResponse response) {
        legacyMapViewModel.setLoading(false);

        if (response != null && !TextUtils.isEmpty(response.getUrl())) {
            RemoteTicketsActivity.RemoteTicketsActivityIntentData data =
                    new RemoteTicketsActivity.RemoteTicketsActivityIntentData(response.getTitle(), response.getUrl(),
                            response.getJavaScriptAllowedDomains(), AccessFromScreenEnum.SideMenu, paymentMethodsContainer);
            launchActivityFromUseCase(RemoteTicketsActivity.createIntent(this, data));
        } else {
            DialogUtils.showError(this, getString(via.rider.infra.R.string.error_server));
        }
    }

    /**
     * The error path also clears loading, logs the error and shows the API error dialog without a
     * listener.
     */
    private void onWebTicketsError(APIError apiError) {
        legacyMapViewModel.setLoading(false);
        logger.warning("on startWebTicketsActivity WebVerificationDetailsRequest.onError" + apiError);
        showApiError(apiError, null);
    }

    /**
     * The request starts only after a successful connectivity check and carries the stage and the
     * device locale; loading stays on until one of the two callbacks runs.
     */
    private void onRemoteTicketsStage(RemoteTicketsStage stage, Boolean result) {
        if (Boolean.TRUE.equals(result)) {
            legacyMapViewModel.setLoading(true);
            webVerificationRepository.requestWebVerification(stage, LocaleUtils.getLocale(this), null,
                    this::onWebTicketsResponse, this::onWebTicketsError, false);
        }
    }

    public void openWebTickets(RemoteTicketsStage stage) {
        this.checkConnectivityThen(r -> onRemoteTicketsStage(stage, r), null);
    }

    /**
     * Both height getters return 0 here; they are not final, so subclasses can report real
     * heights.
     */
    public int getProposalHeaderHeight() {
        return 0;
    }

    public int getPinLayoutHeight() {
        return 0;
    }

    /**
     * Three modes by duration: null animates with the map's default duration, 0 jumps with
     * moveCamera, any other value animates for that many milliseconds. moveCamera takes no
     * callback, so with duration 0 neither the finish nor the cancel event is dispatched. A null
     * payload or a map that is not ready yet does nothing.
     */
    public void animateMap(@Nullable MapCameraUpdatePayload mapCameraUpdatePayload) {
        if (mapCameraUpdatePayload != null && googleMap != null) {
            logger.debug("animateMap with payload");

            GoogleMap.CancelableCallback googleMapCancelableCallback = new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // Each callback tells the map view the animation ended and dispatches its
                    // event only when the payload supplied one; without an event the map view is
                    // not told either.
                    if (mapCameraUpdatePayload.getOnFinishEvent() != null) {
                        binding.mapView.onCameraAnimationEnded();
                        tripStateMachine.dispatch(mapCameraUpdatePayload.getOnFinishEvent());
                    }
                }

                @Override
                public void onCancel() {
                    if (mapCameraUpdatePayload.getOnCancelEvent() != null) {
                        binding.mapView.onCameraAnimationEnded();
                        tripStateMachine.dispatch(mapCameraUpdatePayload.getOnCancelEvent());
                    }
                }
            };

            if (mapCameraUpdatePayload.getDuration() == null) {
                logger.debug("animateMap animateCamera (no duration)");
                googleMap.animateCamera(mapCameraUpdatePayload.getCameraUpdate(), googleMapCancelableCallback);
            } else if (mapCameraUpdatePayload.getDuration() == 0) {
                logger.debug("animateMap moveCamera (duration=0)");
                googleMap.moveCamera(mapCameraUpdatePayload.getCameraUpdate());
            } else {
                logger.debug("animateMap animateCamera with duration " + mapCameraUpdatePayload.getDuration());
                googleMap.animateCamera(mapCameraUpdatePayload.getCameraUpdate(), mapCameraUpdatePayload.getDuration(), googleMapCancelableCallback);
            }
        }
    }

    /**
     * False before bindViewModels has set legacyMapViewModel and while the ride waits for driver
     * assignment.
     */
    public boolean isMapInteractive() {
        return legacyMapViewModel != null && !legacyMapViewModel.isPendingForAssignment();
    }

    /**
     * Items that need the network are refused with a connection error when offline; every other
     * item proceeds even offline. Several cases track analytics before launching their screen.
     */
    @Override
    public void onMenuItemSelected(NavigationDrawerItem navigationDrawerItem, @Nullable MenuItem actionMenuItem) {
        if (!ConnectivityUtils.isConnected(this)
                && (navigationDrawerItem == NavigationDrawerItem.EDIT_PROFILE
                || navigationDrawerItem == NavigationDrawerItem.RIDE_CREDIT
                || navigationDrawerItem == NavigationDrawerItem.BILLING
                || navigationDrawerItem == NavigationDrawerItem.VIAPASS
                || navigationDrawerItem == NavigationDrawerItem.SCHEDULED_RIDES
                || navigationDrawerItem.equals(NavigationDrawerItem.FEEDBACK)
                || navigationDrawerItem == NavigationDrawerItem.CONCESSION_VISUALIZATION)) {
            DialogUtils.showConnectionError(this);
            return;
        }
        switch (navigationDrawerItem) {
            case EDIT_PROFILE:
                logAnalyticsEvent("Clicked on Edit Profile");
                // Request code 3124: a RESULT_OK from the profile screen starts the logout flow in
                // onActivityResult.
                startActivityForResultWithAnimation(new Intent(this, ProfileActivity.class), 3124);
                break;
            case FAVORITES:
                logAnalyticsEvent("Clicked on Favorites");
                openFavorites();
                break;
            case PROMO_CODES:
                // Request code 7: a RESULT_OK from promo codes refetches the service polygons in
                // onActivityResult.
                startActivityForResultWithAnimation(new Intent(this, PromoCodesActivity.class), 7);
                break;
            case URL:
                if (actionMenuItem != null) {
                    ExternalAppLauncher.launchAppOrUrl(this, null, actionMenuItem.getActionData().getUrl());
                } else {
                    logger.warning("URL menu item is null");
                }
                break;
            case EXTERNAL_APP_LINK:
                // resolveOrNull covers a missing menu item or action data; a missing or empty
                // package name falls back to the package name from resources.
                String packageName = ObjectUtils.resolveOrNull(() -> actionMenuItem.getActionData().getPackageName());
                packageName = TextUtils.isEmpty(packageName) ? getString(R.string.action_external_app_packagename) :
                        packageName;
                ExternalAppLauncher.launchAppOrUrl(this, packageName, null);
                break;
            case WEB_TICKETS:
                AnalyticsEntryPoint.get().analyticsTracker().track(new MyTicketsClickAnalyticsEvent(AccessFromScreenEnum.SideMenu, AuthenticationEntryPoint.get().authenticationProvider()));
                openWebTickets(RemoteTicketsStage.RIDER_TICKETS);
                break;
            case PURCHASE_WEB_TICKETS:
                AnalyticsEntryPoint.get().analyticsTracker().track(new MyTicketsClickAnalyticsEvent(AccessFromScreenEnum.SideMenu, AuthenticationEntryPoint.get().authenticationProvider()));
                openWebTickets(RemoteTicketsStage.PURCHASE_TICKETS);
                break;
            case TICKETS:
                openTickets();
                break;
            case SCAN_TICKET:
                launchActivityFromUseCase(AddTicketActivity.createIntent(this, AccessFromScreenEnum.SideMenu.getValue(), paymentMethodsContainer));
                break;
            case MANUAL_TICKET:
                openWebTickets(RemoteTicketsStage.ADD_TICKET);
                break;
            case HELP_CENTER:
            case CONTACT_US:
                // Help center and contact us are outside the offline gate above; openHelpCenter
                // checks connectivity itself, with side_menu as origin.
                openHelpCenter(null, "side_menu", true);
                break;
            case SHARE:
                logAnalyticsEvent("Clicked on Share");
                openShareScreen();
                break;
            case FREE_RIDES:
                logAnalyticsEvent("Clicked on Free Rides");
                openShareScreen();
                break;
            case RIDE_CREDIT:
                logAnalyticsEvent("Clicked on Ride Credit");
                openRideCredit(null);
                break;
            case INBOX:
                // The empty anonymous HashMap subclass sends the navigation event with no
                // properties.
                AnalyticsEntryPoint.get()
                        .analyticsTracker()
                        .track(new LegacyAnalyticsEvent("notification_center_menu_click", EventType.Navigation, new HashMap<String, String>() {
                        }));
                launchActivityFromUseCase(new Intent(this, InboxBrazeActivity.class));
                break;
            case FEEDBACK:
                legacyMapViewModel.openFeedback();
                break;
            case RIDE_HISTORY:
                logAnalyticsEvent("Clicked on History");
                Intent intent = new Intent(this, HistoryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                launchActivityFromUseCase(intent);
                break;
            case VIAPASS:
                logAnalyticsEvent("Clicked on ViaPass");
                openViaPass(null);
                break;
            case BILLING:
                // Without a billing account the BILLING item does nothing.
                if (ConfigManager.BillingFlags.hasBillingAccount()) {
                    logAnalyticsEvent("Clicked on Billing");
                    launchActivityFromUseCase(EditCreditCardActivity.createIntent(this));
                }
                break;
            case SCHEDULED_RIDES:
                openScheduledRides(null, null, "side_menu");
                break;
            case CONCESSION_VISUALIZATION:
                // The account's WAV info goes to the concessions screen; a missing menu label
                // falls back to an empty string.
                launchActivityFromUseCase(ConcessionsActivity.createIntent(this,
                        accountDataManager.getData().getAccount().getWavInfo(),
                        "side_menu",
                        ObjectUtils.resolveOrElse(() -> actionMenuItem.getLabel(), "")
                ));
                break;
            default:
        }
    }

    @Override
    public void onDrawerDismissed() {
        legacyMapViewModel.setDrawerVisible(false);
    }

    /**
     * Called from centerOnStartLocation once the map is ready, before MapReadyEvent is dispatched;
     * the location is null when neither a last fix nor a city center is known.
     */
    protected abstract void onInitialLocation(LatLng initialLocation);

    /**
     * Copies the incoming intent's data URI and extras onto the get-started intent, starts it as a
     * new task and finishes this activity; a null intent forwards nothing.
     */
    protected void redirectToGetStarted(Intent intent) {
        Intent getStartedIntent = new Intent(this, GetStartedActivity.class);
        getStartedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent != null) {
            if (intent.getData() != null) {
                getStartedIntent.setData(intent.getData());
            }
            if (intent.getExtras() != null) {
                getStartedIntent.putExtras(intent.getExtras());
            }
        }
        startActivity(getStartedIntent);
        finish();
    }

    /**
     * With location services off, only the GPS-off event is dispatched. Otherwise the location
     * permission is requested: when granted, fetchCurrentLocation waits up to 1000 ms and hands
     * the point to moveCameraToLocation; when denied, a settings prompt is shown. The event
     * argument is not read.
     */
    @Deprecated
    public void requestLocation(Object event) {
        if (!LocationUtils.isLocationServicesEnabled(this)) {
            TripStateMachine.getInstance().dispatch(new Event.Builder(ClickIdleLocationButtonWithGpsTurnedOffEvent.class));
            return;
        }
        permissionRequester.requestPermissions(
                new ViaPermission[]{ViaPermission.Location},
                this::onLocationPermissionGranted,
                this::onLocationPermissionDenied);
    }

    private Unit onLocationPermissionGranted(Set<? extends ViaPermission> it) {
        fetchCurrentLocation(this::moveCameraToLocation, 1000L);
        return null;
    }

    private Unit onLocationPermissionDenied(Set<? extends ViaPermission> it) {
        PermissionUtilsKt.showPermissionSettingsPrompt(this, getString(R.string.permission_location_prompt));
        return null;
    }

    /**
     * Hands the rider's location to the consumer once, on the main thread: a fresh fix when one
     * arrives within timeoutMillis, otherwise the last known location (null when none is known).
     */
    private void fetchCurrentLocation(@NonNull LocationHelper.LatLngConsumer consumer, long timeoutMillis) {
        // delivered lets the fresh fix and the timeout fallback race for one delivery. Example
        // with 1000 ms: a fix at 400 ms is delivered and the fallback removed; with no fix by 1000
        // ms the last location is fetched instead, and a fix arriving at 1500 ms then fails
        // compareAndSet and is dropped.
        AtomicBoolean delivered = new AtomicBoolean(false);
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable fallback = () -> {
            if (delivered.compareAndSet(false, true)) {
                LocationHelper.getInstance().fetchLastLocation(consumer);
            }
        };
        handler.postDelayed(fallback, timeoutMillis);
        LocationHelper.getInstance().requestCurrentLocation(
                ViaLocationProvider.LocationProviderRequestPriority.PRIORITY_HIGH_ACCURACY,
                LifecycleOwnerKt.getLifecycleScope(this),
                location -> {
                    // A null fix does not claim the delivery, so the fallback still answers at the
                    // timeout.
                    if (location != null && delivered.compareAndSet(false, true)) {
                        handler.removeCallbacks(fallback);
                        consumer.accept(GeoUtils.INSTANCE.locationToLatLng(location));
                    }
                });
    }

    /**
     * Needs the splash container from the layout set in onCreate; without it nothing is shown and
     * the splash event is not reset.
     */
    private void showSplashOverlay() {
        View splashOverlayContainer = findViewById(R.id.splashOverlayContainer);
        if (splashOverlayContainer == null) {
            logger.warning("splashOverlayContainer not found in layout");
            return;
        }
        splashOverlayPresenter.show(getSupportFragmentManager(), splashOverlayContainer);
        splashViewModel.resetSplashEvent(null);
    }

    /**
     * Chooses by state: a public-transport line-details state draws the line route with the point
     * as start; an idle state other than the timetable dispatches the current-location click with
     * the point; any other state animates straight to the point at zoom 17. A null point or a map
     * not ready does nothing.
     */
    private void moveCameraToLocation(LatLng location) {
        if (googleMap != null && location != null) {
            State currentState = TripStateMachine.getInstance().getState();
            if (currentState instanceof IdlePublicTransportationLineDetailsInterface) {
                showRouteOnMap(location);
            } else if (currentState instanceof IdleState && !(currentState instanceof IdlePublicTransportationTimetableInterface)) {
                TripStateMachine.getInstance().dispatch(new Event.Builder(ClickIdleCurrentLocationButtonEvent.class)
                        .setPayload(new ViaLatLng(location)));
            } else {
                CameraPosition mCameraPosition = new CameraPosition.Builder()
                        .target(location)
                        .zoom(17.0F)
                        .build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
            }
        }
    }

    /**
     * Recomputes the padding of the map and the map controls from the overlay views, then runs the
     * pending camera update. bottomPaddingInPixels -1 means no explicit height, so the bottom
     * comes from the overlays or 0. Every path except the first early return ends in animateMap.
     */
    public void setMapPadding(@Nullable State newState,
                              @Nullable State prevState,
                              Integer bottomPaddingInPixels,
                              @Nullable MapCameraUpdatePayload mapCameraUpdatePayload) {

        // isInZone comes from the IdleStatePayload when the state is idle; mapState's default true
        // applies otherwise.
        boolean isInZone = legacyMapViewModel.mapState(IdleState.class, state -> ((IdleStatePayload) state.getPayload()).isInZone(), true);
        boolean hasHeight = bottomPaddingInPixels != -1;
        boolean hasPendingAnimation = mapCameraUpdatePayload != null;
        // Skipped only outside the zone with an explicit height, no waiting camera update and a
        // drawer not on the home search screen; the previous padding then stays as it was.
        if (!isInZone && hasHeight && !hasPendingAnimation && !(drawerRouter.getCurrentScreen().getValue() instanceof HomeSearchDrawerScreen)) {
            return;
        }

        Map<DimensionType, Dimension> resultMap = new HashMap<>();
        // Proposal list and prescheduled validation states ignore the overlay dimensions, leaving
        // bottom at 0 or the explicit height and top at the toolbar inset.
        if (!(newState instanceof ProposalsListState)
                && !(newState instanceof PrescheduleProposalsListState)
                && !(newState instanceof RequestingValidatePrescheduledRideState)) {
            applyDimensionsRecursively(binding.mapOverlayContainer, resultMap);
        }

        Dimension bottom = resultMap.get(DimensionType.BOTTOM);
        Dimension top = resultMap.get(DimensionType.TOP);

        // An explicit height replaces any overlay bottom; 0 counts as an explicit height, and only
        // values below 0 mean none.
        if (bottomPaddingInPixels > -1) {
            bottom = new Dimension(View.class, DimensionType.BOTTOM, bottomPaddingInPixels, 0);
        } else if (bottom == null) {
            bottom = new Dimension(View.class, DimensionType.BOTTOM, 0, 0);
        }
        // Top always includes the status bar plus the toolbar's proposal height, added to any top
        // the overlays reported.
        if (top != null) {
            top.setValue(top.getValue() + createTopDimension().getValue());
        } else {
            top = createTopDimension();
        }

        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        int mapMinHeight = getResources().getDimensionPixelSize(R.dimen.map_min_height);
        // prevent the map from collapsing below the map min height
        int maxBottomDim = screenHeight - top.getValue() - mapMinHeight;
        // Example: a 2000 px screen, top 150 and minimum map height 300 give a cap of 1550, so an
        // overlay bottom of 1800 becomes 1550; with the drawer visible the full 1800 is kept.
        int newBottomDim = Math.min(maxBottomDim, bottom.getValue());
        if (drawerRouter.isDrawerVisible()) {
            newBottomDim = bottom.getValue();
        }
        bottom.setValue(newBottomDim);

        resultMap.put(DimensionType.TOP, top);
        resultMap.put(DimensionType.BOTTOM, bottom);

        // A zero bottom while the drawer is visible skips applying dimensions and recentering, and
        // only runs the camera update.
        if (newBottomDim == 0 && drawerRouter.isDrawerVisible()) {
            logger.debug("setMapPadding, height is 0 but drawer is visible, setting height to 1");
            animateMap(mapCameraUpdatePayload);
            return;
        }

        Dimension[] dimensions = resultMap.values().toArray(new Dimension[0]);
        binding.mapControls.applyDimensions(dimensions);
        // The map controls always receive the dimensions, but only the map view's result decides
        // whether recentering follows.
        boolean changed = binding.mapView.applyDimensions(dimensions);

        if (newState != null) {
            calculateHeight(newState);
        }

        // Recentres when the map padding changed, or on entering SetOriginAfterProposalState while
        // the heartbeat reports a change to BOARDED, and only for states carrying an
        // IdleStatePayload.
        if ((changed || isBoardedAfterProposal(newState, prevState))
                && newState != null
                && newState.getPayload() instanceof IdleStatePayload) {
            ViaLatLng location = mapMainState.getCurrentLocation().getValue();
            LatLng currentLocation = (location != null) ? location.getGoogleStyleLatLng() : null;
            float cameraZoomLevel = mapMainState.getZoomLevel();
            logger.debug("dimensionsChanged currentLocation: " + currentLocation + " cameraZoomLevel " + cameraZoomLevel);
            // The camera keeps its zoom and moves to the stored current location over 50 ms;
            // SetOnMapDestinationState, a zoom of 0 and a location at 0 latitude or longitude are
            // excluded.
            if (!(newState instanceof SetOnMapDestinationState) && cameraZoomLevel > 0f &&
                    currentLocation != null && currentLocation.latitude != 0d && currentLocation.longitude != 0d) {
                logger.debug("dimensionsChanged moving camera newState:" + newState);
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(currentLocation)
                        .zoom(cameraZoomLevel)
                        .build();
                int duration = 50;
                logger.debug("animateCamera with duration " + duration);
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), duration, null);
            }
        }

        logger.debug("setMapPadding, dimensionsChanged: " + changed + ", state: " + newState);
        animateMap(mapCameraUpdatePayload);
    }

    /**
     * Builds a fresh Dimension on each call, valued at the status bar height plus the toolbar's
     * proposal height, with offset 0.
     */
    private Dimension createTopDimension() {
        return new Dimension(binding.toolbar.getClass(), DimensionType.TOP, getTopInset(), 0);
    }

    private int getTopInset() {
        return ActivityUtil.getStatusBarHeight(this) + binding.toolbar.getHeightForProposal();
    }

    /**
     * True in SetOriginAfterProposalState when the heartbeat reports a ride status change to
     * BOARDED; prevState is not read.
     */
    private boolean isBoardedAfterProposal(@Nullable State<?> newState, @Nullable State<?> prevState) {
        return newState instanceof SetOriginAfterProposalState && heartbeatStatus.isRideStatusTransition(null, RideStatus.BOARDED);
    }

    /**
     * Sets the centering button margin for a state, taking the first matching branch: the
     * timetable's peek height with animation, 0 without animation for set-on-map and
     * after-proposal states, or the address sheet's peek height for other idle states, skipped
     * when negative. Other states leave the margin unchanged while the log shows 0.
     */
    private void calculateHeight(State<?> newState) {
        int marginBottom = 0;
        if (newState instanceof IdlePublicTransportationTimetableInterface) {
            marginBottom = binding.timetableBottomView.getPeekHeight();
            setBottomPadding(marginBottom, true);

        } else if (
                ObjectUtils.isInstanceOfAny(newState, SetOnMapInterface.class, SetOriginAfterProposalState.class, SetDestinationAfterProposalState.class, SetOriginLastKnownLocationState.class)) {
            setBottomPadding(marginBottom, false);
        } else if (newState instanceof IdleState) {
            marginBottom = binding.addressBottomView.getPeekHeight();
            if (marginBottom >= 0) {
                setBottomPadding(marginBottom, true);
            }
        }

        logger.debug("calculateHeight margin bottom: " + marginBottom);
    }

    /**
     * Resolves the payload's mode in priority order: exact height, the address sheet's peek height
     * (skipped when negative), the measured height of the ride bottom sheet's content, otherwise 0
     * without animation. The measured height is 0 until that content has been laid out.
     */
    private void calculateMarginHeight(SizeViewActionPayload sizeViewActionPayload) {
        int marginBottom = sizeViewActionPayload.getHeight();
        if (sizeViewActionPayload.isExactHeight()) {
            setBottomPadding(marginBottom, true);
        } else if (sizeViewActionPayload.useAddressPeekHeight()) {
            marginBottom = binding.addressBottomView.getPeekHeight();
            if (marginBottom >= 0) {
                setBottomPadding(marginBottom, true);
            }
        } else if (sizeViewActionPayload.useBottomSheetHeight()) {
            marginBottom = binding.rideBottomSheet.getBottomSheetContentView().getMeasuredHeight();
            setBottomPadding(marginBottom, true);
        } else {
            marginBottom = 0;
            setBottomPadding(marginBottom, false);
        }

        logger.debug("calculateMarginHeight margin bottom: " + marginBottom);
    }

    /**
     * Turns off tilt, rotation, zoom buttons, the map toolbar and the built-in my-location button
     * while keeping the compass and pinch zoom. Scrolling is off while touch exploration is
     * active, and resolveOrElse falls back to FALSE when the lookup yields nothing.
     */
    public void configureMapUiSettings() {
        if (googleMap != null) {
            boolean isAccessibilityEnabled = (Boolean) ObjectUtils.resolveOrElse(this::isTouchExplorationEnabled, Boolean.FALSE);
            UiSettings mapUiSettings = googleMap.getUiSettings();
            mapUiSettings.setCompassEnabled(true);
            mapUiSettings.setZoomControlsEnabled(false);
            mapUiSettings.setRotateGesturesEnabled(false);
            mapUiSettings.setMyLocationButtonEnabled(false);
            mapUiSettings.setTiltGesturesEnabled(false);//disable tilt gestures
            mapUiSettings.setZoomGesturesEnabled(true);
            mapUiSettings.setScrollGesturesEnabled(!isAccessibilityEnabled);
            mapUiSettings.setMapToolbarEnabled(false);
        }
    }


    private Boolean isTouchExplorationEnabled() {
        AccessibilityManager manager = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
        return manager.isTouchExplorationEnabled();
    }

    /**
     * Does nothing before bindViewModels has set legacyMapViewModel.
     */
    public void openFeedback() {
        if (legacyMapViewModel != null) {
            legacyMapViewModel.openFeedback();
        }
    }

    /**
     * A service area arrived for the city: the map draws the areas again when its state shows
     * them.
     */
    public void onServiceAreaSelected(ServiceArea serviceArea) {
        showServiceAreasIfNeeded();
    }

    /**
     * Refreshes the drawn polygons only when the map controller exists and the current state
     * reports that it shows service areas; the state is cast to BaseRiderTripState.
     */
    void showServiceAreasIfNeeded() {
        BaseRiderTripState state = (BaseRiderTripState) tripStateMachine.getState();
        GoogleMapController googleMapController = legacyMapViewModel.getGoogleMapController();
        if (googleMapController != null && state != null && state.showServiceAreas()) {
            googleMapController.refreshServicePolygons();
        }
    }

    public void onServiceAreaChanged(@NotNull ServiceAreaSelection serviceAreaSelection) {
    }

    /**
     * legacyMapViewModel sees every result first. The registered view models are then tried in
     * HashMap order, which is unspecified; the loop stops at the first one that lists the request
     * code and returns true, so at most one of them handles a result. The switch below runs
     * regardless.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        legacyMapViewModel.onActivityResult(requestCode, resultCode, data);

        for (MutableLiveData<? extends ViaRiderStateMachineViewModel> liveData : viewModelsByClass.values()) {
            ViaRiderStateMachineViewModel viewModel = liveData.getValue();
            if (viewModel != null
                    && viewModel.getRequestCodes().contains(requestCode)
                    && viewModel.handleActivityResult(requestCode, resultCode, data)) {
                break;
            }
        }

        switch (requestCode) {
            case 7:
                if (resultCode == RESULT_OK) {
                    PolygonsViewModel polygonsViewModel = ObjectUtils.resolveOrNull(this::getPolygonsViewModel);
                    if (polygonsViewModel != null) {
                        polygonsViewModel.fetchPolygons();
                    }
                }
                break;
            case 3124:
                if (resultCode == RESULT_OK) {
                    logger.debug("CHECK_LOGOUT, logout");
                    handleLogoutFlow();
                }
                break;
            case 9:
                // Case 9 acts only on result code 7 carrying an accept_proposal_error extra; a
                // non-null error goes to the proposal error handler with the dialog helper.
                if (resultCode == 7 && data.hasExtra("accept_proposal_error")) {
                    APIError error = (APIError) data.getSerializableExtra("accept_proposal_error");
                    if (error != null) {
                        acceptProposalHandler.handleError(dialogHelper, error, this);
                    }
                }
                break;
            case 12:
                if (resultCode == RESULT_OK && data != null) {
                    // Open drawers close only when the pickup-time extra is present and true.
                    if (data.hasExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA") &&
                            data.getBooleanExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA", false)) {
                        if (binding.drawerLayout.isAnyDrawerOpen()) {
                            binding.drawerLayout.closeDrawers();
                        }
                    }
                }
                break;
            case 22:
                // Case 22 refreshes proposals only while a proposal list is showing and result
                // data exists; the result code is not checked.
                StateMachine stateMachine = TripStateMachine.getInstance();
                if (!stateMachine.isStateInstanceOf(ProposalsListState.class) && !stateMachine.isStateInstanceOf(PrescheduleProposalsListState.class)) {
                    break;
                }

                if (data != null) {
                    viewModelProvider.get(ProposalViewModel.class).refreshProposals();
                }
                break;
        }
    }

    /**
     * Order matters: the view models and binding must exist before setupDrawer and the controller
     * wiring, which read legacyMapViewModel and binding; the deeplink handler is built before the
     * start intent is routed; the booking-flow stub exists before stateChangeListener subscribes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher start while this activity is not the task root finishes at once and skips all
        // setup, leaving binding and tripStateMachine null for onDestroy.
        if (!isTaskRoot() && getIntent().hasCategory("android.intent.category.LAUNCHER") && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            finish();
            return;
        }
        splashStateUseCase.trackAppLaunch(getIntent());


        // Unauthenticated riders go to the get-started screen before any view model, view or map
        // setup.
        if (!isUserAuthenticatedUseCase.isAuthenticated()) {
            redirectToGetStarted(getIntent());
            return;
        }
        pushNotificationManager.fetchFcmToken();

        webVerificationRepository = WebVerificationRepositoryProvider.create(this);

        viewModelProvider = new ViewModelProvider(this);

        idleViewModel = viewModelProvider.get(IdleViewModel.class);
        accountViewModel = viewModelProvider.get(AccountViewModel.class);
        zoomLevelViewModel = viewModelProvider.get(ZoomLevelViewModel.class);
        tutorialOverlayViewModel = viewModelProvider.get(TutorialOverlayViewModel.class);
        poiViewModel = viewModelProvider.get(PoiViewModel.class);
        splashViewModel = viewModelProvider.get(SplashViewModel.class);

        RepositoriesContainer.getInstance().getEmailVerificationRepository().setEmailResent(false);

        tripStateMachine = TripStateMachine.getInstance();
        mapActivityState = AppComponent.getInstance().getOriginDestinationSelectionRepository();

        binding = DataBindingUtil.setContentView(this, R.layout.activity_map);
        binding.setLifecycleOwner(this);

        generalProgressLayout = findViewById(R.id.rlStateAwareGeneralProgress);

        showSplashOverlay();

        // While the progress overlay is visible, accessibility events from every child are
        // swallowed, so nothing behind the overlay is announced.
        findViewById(android.R.id.content).setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                if (binding.progressOverlay.getVisibility() != View.VISIBLE) {
                    return super.onRequestSendAccessibilityEvent(host, child, event);
                }

                return false;
            }
        });

        markerPinMaxHeight = getResources().getDimensionPixelSize(R.dimen.marker_pin_max_height);

        // Requests the latest renderer; onMapsSdkInitialized logs which renderer the SDK reports.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);

        // The shared state machine starts over for each new map activity, and this activity
        // subscribes so onStateChanged receives its transitions.
        tripStateMachine.reset();
        tripStateMachine.subscribe(this);

        this.accountDataManager = AccountDataManager.get();

        bindViewModels(binding);

        // Both observers need tripDetailsViewModel, which bindViewModels has just set.
        observeTripDetails();
        observeActivityState();

        // MapView needs each lifecycle call forwarded; the matching calls live in onStart,
        // onResume, onPause, onStop, onDestroy, onLowMemory and onSaveInstanceState.
        binding.mapView.onCreate(savedInstanceState);

        // Lets content draw under the status and navigation bars and asks for dark bar icons on
        // light bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));

        // Drawer
        setupDrawer();

        MapActivityExtKt.setupWindowInsets(this);
        MapActivityExtKt.registerCameraProvider(this);

        binding.centeringButton.setOnClickListener(this::onCenteringButtonClick);


        // The accepted proposal controller is shared: BookRideFlowController reuses its cancel and
        // board buttons.
        AcceptedProposalController acceptedProposalBar = new AcceptedProposalController(binding.acceptedProposalBar, binding.acceptedProposalDetails, this);
        legacyMapViewModel.setAcceptedProposalController(acceptedProposalBar);

        legacyMapViewModel.setAlwaysVisibleController(new AlwaysVisibleController(binding.alwaysVisibleContainer, binding.alwaysVisibleOverlay));

        LazyViewStub inRideViewHolder = new LazyViewStub<>(binding.inRideStub);
        legacyMapViewModel.setInRideController(new InRideController(inRideViewHolder));
        legacyMapViewModel.setDrawerLayout(binding.drawerLayout);
        legacyMapViewModel.setBookRideFlowController(new BookRideFlowController(findViewById(R.id.btnSetPickup), findViewById(R.id.btnSetDropoff), findViewById(R.id.confirm_proposal_button), acceptedProposalBar.getCancelRideButton2(), acceptedProposalBar.getBoardRideButton2()));
        legacyMapViewModel.setRideInfoView(binding.rideInfoView);

        supportCenterController = new SupportCenterController(this, legacyMapViewModel, sunshineChatRepository);
        legacyMapViewModel.setFloatingPin(binding.floatingPin);
        legacyMapViewModel.setIdleBottomView(binding.idleBottomView);

        legacyMapViewModel.setRideBottomSheet(binding.rideBottomSheet);

        legacyMapViewModel.setProgressOverlay(binding.progressOverlay);
        // Gives the map view model the activity-owned pieces: the support sender, map style
        // switching, payment nonces, map snapshots, marker clearing, the drawn polylines, the
        // activity and its layout inflater.
        legacyMapViewModel.setMapScreenHost(new MapScreenHost() {

            @Override
            @NonNull
            public SupportEmailSender getSupportController() {
                return supportCenterManager;
            }

            @Override
            public void setMapStyle(int index) {
                MapActivity.this.setMapStyle(index);
            }

            @Override
            public void requestPaymentNonce(@NotNull PaymentRequest request, @NotNull PaymentAction paymentAction,
                                            @NotNull String s, @NotNull NonceCreationListener listener) {
                // Payment confirmation runs through executeOnIO with an empty parameter map;
                // success and failure are relayed to the nonce listener.
                confirmPaymentUseCase.executeOnIO(MapActivity.this, paymentProvider,
                        request, paymentAction, s, Collections.emptyMap(), details -> {
                            listener.onNonceCreated(details);
                            return Unit.INSTANCE;
                        }, error -> {
                            listener.onError(error);
                            return Unit.INSTANCE;
                        });
            }

            @Override
            public void showMapSnapshot(@NotNull Bitmap bitmap) {
                RiderActivity.saveMapSnapshot(bitmap);
            }

            public void finishScreen() {
                finish();
            }

            @Override
            public void clearMarkers() {
                RideVisualizationController markersController = legacyMapViewModel.getMarkersController();
                if (markersController != null) {
                    markersController.clearOverlays();
                }
            }

            @NonNull
            @Override
            public List<ServicePolyline> getLocations() {
                return binding.mapView.getPolylineStyles();
            }

            @Override
            @NotNull
            public RiderActivity getActivity() {
                return MapActivity.this;
            }

            @NotNull
            @Override
            public LayoutInflater getLayoutInflater() {
                return MapActivity.this.getLayoutInflater();
            }
        });

        HeartbeatInfo heartbeatInfo = heartbeatHandler.getHeartbeatInfo();
        // The heartbeat read here is replayed only when onMapReady runs deferredActions.
        deferredActions.add(() -> onHeartbeat(heartbeatInfo));

        // Each handler removes the extras it consumes, so a later pass over the same intent does
        // not apply them again.
        handleIntentExtras(getIntent(), legacyMapViewModel);
        handleWavExtras(getIntent(), legacyMapViewModel);
        handleProfileDeeplink(getIntent(), legacyMapViewModel);

        initDeeplinkHandler();
        // Routes the start intent only once the deeplink data source reports ready; before that it
        // is not handled here.
        handleDeeplinkIntentData(getIntent());

        legacyMapViewModel.applyPendingDeeplink();

        legacyMapViewModel.initialize();

        // JWT-authenticated riders pass no WhoAmI to the share configuration request; others pass
        // their stored credentials, or null when none are stored.
        if (isUserAuthenticatedUseCase.isAuthenticated()) {
            WhoAmI whoAmI = isUserJwtAuthenticatedUseCase.isAuthenticated() ? null
                    : RepositoriesContainer.getInstance().getAccountRepository().getCredentials().orElse(null);
            new ApiErrorHandler().fetchShareConfigurations(this, whoAmI, false, null);
        }

        new NotificationPermissionChecker().ensureNotificationsEnabled(this);

        waitForRideUseCase = new WaitForRideAnalyticsTracker(RepositoriesContainer.getInstance().getRideRepository(),
                AnalyticsRepositoryEntryPoint.getAnalyticsRepository(),
                AppComponent.getInstance().getAnalyticsTracker());

        drawerRouter.getScreenEvents().observe(this, this::onDrawerScreenChanged);

        // Created before stateChangeListener subscribes, since onStateTransition reads it on every
        // transition.
        legacyBookingFlowHolder = new LazyViewStub<>(binding.bookingFlowStub, this::onBookingFlowStubInflated);

        tripStateMachine.subscribe(stateChangeListener);

        MapActivityExtKt.observeLoadingState(this);
        MapActivityExtKt.updateDrawerContainerVisibility(this);

        accessibilityVisibilityHelper.updateBackgroundViewForAccessibility(this);

        // The drawer container reports its height to the map view model; onDestroy removes this
        // callback.
        binding.drawerContainer.setDrawerHeightCallback(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                legacyMapViewModel.setDrawerHeight(integer);
                return null;
            }
        });

        MapActivityExtKt.observeAccessibility(this);
        MapActivityExtKt.listenToCloseDrawerButtonVisibility(this);

        MapActivityExtKt.listenToZoomState(this, LifecycleOwnerKt.getLifecycleScope(this), mainFlowMapAdapter, binding.mapView, zoomButtonUseCase);

        ZoomButtonView zoomButtonView = binding.drawerContainer.findViewById(R.id.zoomButton);
        zoomButtonView.setMainFlowViewModelAdapter(mainFlowMapAdapter);
        MapActivityExtKt.observeSubServices(this);

        MapActivityExtKt.observeSetOnMap(this);
        MapActivityExtKt.observeHomePrescheduleTimeslots(this);
        MapActivityExtKt.observeTutorialOverlay(this);
        MapActivityExtKt.listenToStateAndHeartbeatForLocationUpdates(this);
        MapActivityExtKt.listenToHeartbeatForZoomButtonVisibility(this);
        MapActivityExtKt.listenToConsentTypes(this);
        MapActivityExtKt.observePoiSelection(this);

        // Starts the four coroutine delegates once mainFlowMapAdapter exists, which bindViewModels
        // built above.
        startCollectingDelegates();

        legacyMapViewModel.onViewCreated();
    }

    /**
     * The deeplink is handed to the view model once and the extra removed; applyPendingDeeplink
     * later in onCreate acts on it.
     */
    private void handleProfileDeeplink(@NonNull Intent intent, @NonNull LegacyMapViewModel viewModel) {
        if (this.getIntent().hasExtra("profile_deeplink_extra")) {
            viewModel.setProfileDeeplink(Optional.of((ProfileDeeplink) intent.getParcelableExtra("profile_deeplink_extra")));
            intent.removeExtra("profile_deeplink_extra");
        }
    }

    private DeeplinkHandler deeplinkHandler;

    /**
     * Set once a page deeplink from the start intent has opened its screen.
     */
    private boolean singleTimeDeeplink;

    /**
     * Builds the handler whose callback routes each deeplink kind: permission requests, profile
     * signup, proposals (the same path as handleProposalDeeplink), authenticated pages and auth
     * links; default and rate-ride links are only logged.
     */
    private void initDeeplinkHandler() {
        deeplinkHandler = new DeeplinkHandler(
                this,
                isUserAuthenticatedUseCase,
                deeplinkDataSource,
                new DeeplinkHandler.DeeplinkCallback() {

                    @Override
                    public void onPermission(@NonNull DeeplinkUtil.DeeplinkPermission permission) {
                        // Any permission other than NOTIFICATIONS is treated as a location
                        // permission request.
                        if (permission == DeeplinkUtil.DeeplinkPermission.NOTIFICATIONS) {
                            ActivityIntentsKt.requestNotificationPermission(MapActivity.this);
                        } else {
                            ActivityIntentsKt.requestLocationPermission(MapActivity.this);
                        }
                    }

                    @Override
                    public void onNotAuthenticated() {
                        logger.warning("Received authenticated deeplink callback but user should be logged in");
                    }

                    @Override
                    public void onProfileSignup(@NonNull ProfileDeeplink profileDeeplink, boolean isFromPush) {
                        legacyMapViewModel.setProfileDeeplink(Optional.of(profileDeeplink));
                        // Applied at once, unlike the start-intent path, where onCreate applies
                        // the pending deeplink after all extras have been read.
                        legacyMapViewModel.applyPendingDeeplink();
                    }

                    @Override
                    public void onDefault(boolean isFromPush) {
                        logger.debug("Default deeplink received, fromPush=" + isFromPush);
                    }

                    @Override
                    public void onProposal(@NonNull ProposalDeeplink proposalDeeplink, boolean isFromPush) {
                        if (proposalDeeplink.shouldClearFlow()) {
                            mapActivityViewModel.clearFlow();
                        }
                        ProposalDeeplinkWrapper wrapper = new ProposalDeeplinkWrapper(proposalDeeplink);
                        viewModelProvider.get(TripGlobalViewModel.class).setProposalDeeplink(wrapper);
                    }

                    @Override
                    public void onAuthenticatedPage(@NonNull AuthenticatedDeeplink authenticatedDeeplink) {
                        Intent intent = MapActivityExtKt.buildDeeplinkIntent(authenticatedDeeplink, MapActivity.this);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onAuthDeeplink(@NonNull Intent originalIntent) {
                        logger.debug("Auth deeplink received for logged-in user");
                        // A logged-in rider's auth link opens the web login and finishes the map;
                        // if building or starting that intent throws, the error is logged and the
                        // map stays open.
                        try {
                            Intent authIntent = authDeeplinkHandler.buildWebLoginIntent(MapActivity.this, originalIntent);
                            startActivity(authIntent);
                            finish();
                        } catch (Exception e) {
                            logger.warning("Failed to handle auth deeplink: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onRateRide(boolean isFromPush) {
                        logger.debug("Rate your ride deeplink received, fromPush=" + isFromPush);
                    }
                }
        );
    }

    /**
     * Runs four delegates in the lifecycle scope: proposal dialog events, my-location dot
     * visibility from the heartbeat, active city updates from the origin's polygon, and camera
     * following of the animated van path.
     */
    private void startCollectingDelegates() {
        new CollectDelegatesRunner(
                this,
                LifecycleOwnerKt.getLifecycleScope(this),
                MapActivityDelegates.listOf(
                        new ProposalDialogEventDelegate(dialogHelper, viewModelProvider.get(ProposalViewModel.class).getDialogEvents()),
                        new MyLocationDotVisibilityDelegate(this, heartbeatHandler, this::getGoogleMapController),
                        new UpdateActiveCityByPolygonDelegate(
                                mapActivityState,
                                this::onLocationSelected,
                                cityManager::getCity,
                                this::findServicePolygon),
                        new AnimatedVanMarkerCameraUpdateDelegate(
                                mainFlowMapAdapter,
                                vanRoute.getVanPathFlow(),
                                this::moveMapCameraTo
                        )
                )
        ).start();
    }

    /**
     * Deeplink handling is skipped until the ready LiveData holds true.
     */
    private boolean isAppReady() {
        return deeplinkDataSource.getReadyState().getValue();
    }

    private void observeActivityState() {
        tripDetailsViewModel.getDialogs().observe(this, this::showDialogFromUseCase);
    }

    private void resetProposalFlow() {
        proposalFlowHelperRepository.resetFlow();
    }

    /**
     * The toggle listens to the drawer with its indicator turned off, and the map view model keeps
     * a reference to it.
     */
    private void setupDrawer() {
        drawerToggle = new NavDrawerToggle(this, binding.drawerLayout,
                R.string.drawer_open, R.string.drawer_close, navDrawerManager);
        binding.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(false);
        legacyMapViewModel.setDrawerToggle(drawerToggle);
    }

    /**
     * Runs in onMapReady after legacyMapViewModel.onMapReady; the reset use case captures the map,
     * markers and route controllers the view model holds at that point, and the same instance goes
     * to TripDetailsViewModel, the feedback observers and listenToBoarded.
     */
    private void setupTripDetails() {
        RideMapResetUseCase resetUseCase = new RideMapResetUseCase(
                legacyMapViewModel.getGoogleMapController(),
                legacyMapViewModel.getMarkersController(),
                legacyMapViewModel.getRouteController(),
                vanRoute
        );
        viewModelProvider.get(TripDetailsViewModel.class).setRideMapResetUseCase(resetUseCase);
        observeTripDetailsEvents(resetUseCase);
        MapActivityExtKt.listenToBoarded(this, resetUseCase);
    }

    /**
     * feedbackViewModel is set in bindViewModels, well before onMapReady calls this.
     */
    private void observeTripDetailsEvents(
            @NonNull RideMapResetUseCase resetUseCase) {
        feedbackViewModel.getLocationTrackingEvents().observe(this, this::onLocationTrackingChanged);
        feedbackViewModel.getApiError().observe(this, this::onTripError);
        feedbackViewModel.getRideDataLiveData().observe(this, data -> onTripDetailsLoaded(resetUseCase, data));
    }

    /**
     * Navigation items from TripDetailsViewModel go to NavigationLauncher.
     */
    private void observeTripDetails() {
        tripDetailsViewModel.getNavigationEvents().observe(this, this::onNavigationEvent);
    }

    /**
     * Registers the state-machine view models and binds them to the layout. ProposalViewModel
     * receives the preschedule and booking markers LiveData before being bound, and
     * legacyMapViewModel is the current value of its LiveData, so that value must be set when
     * registration returns. Ends by building the main-flow adapters and starting the flows that
     * feed map elements and drawer state.
     */
    private void bindViewModels(@NonNull MainMapBinding binding) {
        binding.setIdleViewModel(this.getOrCreateViewModel(IdleViewModel.class));
        binding.setInfoViewsViewModel(this.getOrCreateViewModel(InfoViewsViewModel.class));
        binding.setRiderTripViewModel(this.getOrCreateViewModel(RiderTripViewModel.class));
        MutableLiveData<PrescheduleViewModel> prescheduleViewModel = this.getOrCreateViewModel(PrescheduleViewModel.class);
        MutableLiveData<ProposalViewModel> proposalViewModel = this.getOrCreateViewModel(ProposalViewModel.class);
        proposalViewModel.getValue().setPrescheduleViewModel(prescheduleViewModel);
        proposalViewModel.getValue().setBookingMarkersViewModel(this.getOrCreateViewModel(BookingMarkersViewModel.class));
        binding.setProposalViewModel(proposalViewModel);
        binding.setPrescheduleViewModel(prescheduleViewModel);
        // A second registration of BookingMarkersViewModel; viewModelsByClass keeps the LiveData
        // from this call.
        binding.setBookingMarkersViewModel(this.getOrCreateViewModel(BookingMarkersViewModel.class));
        this.legacyMapViewModel = this.getOrCreateViewModel(LegacyMapViewModel.class).getValue();
        this.legacyMapViewModel.setConsentStatusRepository(consentStatusRepository);

        this.subServicesViewModel = viewModelProvider.get(SubServicesViewModel.class);
        this.setOnMapViewModel = viewModelProvider.get(IdleBottomButtonsViewModel.class);
        this.mapActivityViewModel = viewModelProvider.get(MapActivityViewModel.class);
        binding.setSubServicesViewModel(subServicesViewModel);

        binding.setAddressesViewModel(this.getOrCreateViewModel(AddressesViewModel.class));
        binding.setFloatingPinViewModel(this.getOrCreateViewModel(FloatingPinViewModel.class));
        binding.setIdleBottomButtonsViewModel(this.getOrCreateViewModel(IdleBottomButtonsViewModel.class));
        binding.setToolbarViewModel(this.getOrCreateViewModel(ToolbarViewModel.class));
        // Both the bottom buttons and the address views watch the map view's camera animations.
        binding.getIdleBottomButtonsViewModel().getValue().setCameraAnimationObserver(this.binding.mapView);
        binding.getAddressesViewModel().getValue().setCameraAnimationObserver(this.binding.mapView);
        binding.getAddressesViewModel().getValue().setBottomButtonsLiveData(this.<IdleBottomButtonsViewModel>getOrCreateViewModel(IdleBottomButtonsViewModel.class));

        RiderTripViewModel riderTripViewModel = viewModelProvider.get(RiderTripViewModel.class);
        legacyMapViewModel.setRiderTripViewModel(riderTripViewModel, this);

        tripDetailsViewModel = viewModelProvider.get(TripDetailsViewModel.class);
        legacyMapViewModel.setTripDetailsViewModel(tripDetailsViewModel);

        feedbackViewModel = viewModelProvider.get(FeedbackViewModel.class);
        interactionsViewModel = viewModelProvider.get(InteractionsViewModel.class);

        // Only viewModelsByClass keeps the returned LiveData, which getPolygonsViewModel reads.
        this.getOrCreateViewModelWithFactory(PolygonsViewModel.class, new PolygonsViewModel.PolygonsViewModelFactory(getApplication(), PolygonsRepositoryModule.providePolygonsRepository(this)));

        binding.setSubServicesViewModel(subServicesViewModel);

        MapActivityExtKt.bindExtraViewModels(this, binding);
        binding.setTripGlobalViewModel(this.getOrCreateViewModel(TripGlobalViewModel.class));
        LegacyTripDetailsZoomButtonViewModel legacyTripDetailsZoomButtonViewModel =
                viewModelProvider.get(LegacyTripDetailsZoomButtonViewModel.class);

        // The adapter wraps drawer routing, the state machine and the proposal, trip details, idle
        // and POI models; mainFlowMapAdapter builds on it for map elements and zoom.
        mainFlowViewModelAdapter = new MainFlowViewModelAdapter(DrawerRouterProvider.obtainRouter(MapActivity.this),
                tripStateMachine, proposalViewModel.getValue(), tripDetailsViewModel, idleViewModel, poiViewModel);

        mainFlowMapAdapter = new MainFlowMapAdapter(MapActivity.this, mainFlowViewModelAdapter, legacyTripDetailsZoomButtonViewModel);

        MapActivityExtKt.collectMapElementsFromAdapter(this, mainFlowMapAdapter, binding.mapView);
        MapActivityExtKt.collectDrawerFlowState(MapActivity.this, drawerRouter, binding.drawerLayout);
    }

    private boolean isPendingForAssignment() {
        return legacyMapViewModel.isPendingForAssignment();
    }

    /**
     * The three WAV extras are independent: each one present is set on the view model as an
     * Optional and removed from the intent.
     */
    private void handleWavExtras(@NonNull Intent intent, @NonNull LegacyMapViewModel viewModel) {
        if (this.getIntent().hasExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA")) {
            viewModel.setWavMessage(Optional.of(intent.getStringExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA")));
            intent.removeExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA");
        }

        if (this.getIntent().hasExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA")) {
            viewModel.setWavAppPackage(Optional.of(intent.getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA")));
            intent.removeExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA");
        }

        if (this.getIntent().hasExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA")) {
            viewModel.setWavAppWebUrl(Optional.of(intent.getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA")));
            intent.removeExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA");
        }
    }

    /**
     * Handles only the first matching extra per call, in this order: exception, email verification
     * announcement, welcome message, message to rider. The two welcome-type extras are skipped
     * once the welcome message was shown, which lets a later branch match instead.
     */
    private void handleIntentExtras(@NonNull Intent intent, @NonNull LegacyMapViewModel viewModel) {
        if (intent.hasExtra("exception")) {
            Exception exception = (Exception) intent.getSerializableExtra("exception");
            // A splash connection failure is shown as a connection error; any other exception is
            // only logged, and the extra is removed either way.
            if (exception instanceof SplashConnectionException) {
                ViaRiderActivityKTKt.showConnectionError(this);
            } else {
                logger.warning("Unhandled exception received in MapActivity Intent: " + exception);
            }
            intent.removeExtra("exception");
        } else if (intent.hasExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA") && !welcomeMessageRepository.isWelcomeMessageShown()) {
            viewModel.setEmailVerificationAnnouncement(Optional.of((Announcement) intent.getSerializableExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA")));
            intent.removeExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA");
        } else if (intent.hasExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA") && !welcomeMessageRepository.isWelcomeMessageShown()) {
            viewModel.setWelcomeMessage(Optional.of(intent.getStringExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA")));
            intent.removeExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA");
        } else if (intent.hasExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA")) {
            viewModel.setMessageToRider(Optional.of(intent.getStringExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA")));
            intent.removeExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA");
        }
    }

    /**
     * Before the ready flag is set the intent is ignored. With the handler built, which onCreate
     * does before its own call, the handler takes the intent and the post-launch extra is started;
     * otherwise handleIntent runs the per-type handling.
     */
    private void handleDeeplinkIntentData(Intent intent) {
        if (!isAppReady()) {
            return;
        }

        if (deeplinkHandler != null) {
            deeplinkHandler.handleNewIntent(intent);
            startPostLaunchIntent(intent);
        } else {
            handleIntent(intent);
        }
    }

    /**
     * Where the map starts: the rider's last known location, else the current city's center; null
     * when neither is known.
     */
    protected LatLng getStartLocation() {
        CityInfo city = cityManager.getCity();
        ViaLatLng start = InitialLocationUtils.getInitialLocation(LocationHelper.getInstance(), city != null ? city.getCityCenter() : null);
        return start != null ? start.toLatLng() : null;
    }

    /**
     * Drops the current-location extras from the start intent, tells the subclass and then the
     * state machine about the start point, and finally lets the map view model act on the start
     * intent; MapReadyEvent carries the same point given to onInitialLocation.
     */
    private void centerOnStartLocation() {
        getIntent().removeExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT");
        getIntent().removeExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG");
        LatLng currentLocation = getStartLocation();
        logger.debug("CHECK_CURRENT_LOCATION, centerOnStartLocation() setAddressForFirstTime: " + currentLocation);

        onInitialLocation(currentLocation);
        TripStateMachine.getInstance().dispatch(new Event.Builder(MapReadyEvent.class).setPayload(new ViaLatLng(currentLocation)));

        if (legacyMapViewModel != null) {
            legacyMapViewModel.handleStartIntent(getIntent());
        }
    }

    /**
     * A page extra is turned into a screen intent using the billing, inbox and prescheduling
     * flags; when one is built, singleTimeDeeplink is set and the screen opened. The page, promo
     * code and subscription extras are removed either way, so the same page does not open again
     * from this intent.
     */
    private void handlePageDeeplink() {
        String page = getIntent().getStringExtra("page");
        if (!TextUtils.isEmpty(page)) {
            Intent intent = new DeeplinkUtil().createDeeplinkIntent(
                    this,
                    page,
                    getIntent().getStringExtra("promo_code"),
                    getIntent().getStringExtra("purchase_subscription_id"),
                    getIntent().getStringExtra("~campaign"),
                    ConfigManager.BillingFlags.hasBillingAccount(),
                    AppComponent.getInstance().getLocalRiderConfigurationRepository().isInboxEnabled(),
                    AppComponent.getInstance().getLocalFeatureToggleRepository().allowPreschedulingRides());

            if (intent != null) {
                singleTimeDeeplink = true;
                launchActivityFromUseCase(intent);
            }

            getIntent().removeExtra("page");
            getIntent().removeExtra("promo_code");
            getIntent().removeExtra("purchase_subscription_id");
        }
    }

    /**
     * Dispatches the button's event class with its payload; a null button does nothing.
     */
    private void handleViewActionButton(@Nullable ButtonViewActionPayload buttonPayload) {
        if (buttonPayload != null) {
            tripStateMachine.dispatch(new Event.Builder(buttonPayload.getEventClass())
                    .setPayload(buttonPayload.getPayload()));
        }
    }

    /**
     * Draws the line route without a start point and returns the button to LOCATION, undoing the
     * ROUTE mode that showRouteOnMap sets.
     */
    private void centerOnInRideRoute() {
        showRouteOnMap(null);
        binding.centeringButton.setButtonType(CenteringButtonType.LOCATION);
    }

    /**
     * Uses the line info response stored in RepositoriesContainer; when no polylines resolve, only
     * the start point, if given, becomes a route point.
     */
    private void showRouteOnMap(LatLng driverLocation) {
        binding.centeringButton.setButtonType(CenteringButtonType.ROUTE);


        GetLineInfoResponse response = RepositoriesContainer.getInstance()
                .getGetLineInfoResponseRepository()
                .getGetLineInfoResponse();
        setMapPolylines(ObjectUtils.resolveOrNull(() -> response.getPolylines()), driverLocation);
    }

    /**
     * Example: onMapReady calls setMapStyle(0), applying the base style and recording index 0;
     * another setMapStyle(0) then does nothing, while setMapStyle(1) switches to the business-POI
     * variant. Before the map is ready, calls are dropped and the index stays unchanged.
     */
    protected void setMapStyle(int styleIndex) {
        if (styleIndex != currentMapStyleIndex && googleMap != null) {
            googleMap.setMapStyle(new MapStyleOptions(styleIndex == 0 ? mapStyle : mapStyleWithPoi));
            currentMapStyleIndex = styleIndex;
        }
    }

    /**
     * Back is handled in priority order: close an open drawer, let enabled back-dispatcher
     * callbacks run, let the map view model go back, dismiss POI selection, then collapse an
     * expanded address sheet or send the back event to the state machine, and last reset both
     * bottom views.
     */
    @Override
    @Deprecated
    public void onBackPressed() {
        ViaDrawerLayout drawerLayout = binding.drawerLayout;
        if (drawerLayout != null && drawerLayout.isAnyDrawerOpen()) {
            binding.drawerLayout.closeDrawers();
        } else if (getOnBackPressedDispatcher().hasEnabledCallbacks()) {
            super.onBackPressed();

        } else if (legacyMapViewModel.hasBackAction()) {
            legacyMapViewModel.onBackPressed();

        } else if (binding.addressBottomView.getCurrentViewType() == AddressBottomView.ViewType.POI_SELECTION) {
            getPoiViewModel().onDismissPoiButtonClick(null);

        } else if (binding.addressBottomView.getCurrentViewType() != AddressBottomView.ViewType.POI_SELECTION
                && binding.timetableBottomView.getCurrentViewType() != PublicTransportTimetableBottomView.ViewType.TIME_TABLE) {

            // The POI case was handled above, so the timetable view type decides this branch. A
            // fully expanded address sheet with no view type collapses instead of leaving the
            // state.
            if (binding.addressBottomView.getCurrentViewType() == null
                    && binding.addressBottomView.getBottomSheetState() == BottomSheetBehavior.STATE_EXPANDED) {
                new ViewModelProvider(this)
                        .get(AddressesViewModel.class)
                        .collapse(binding.addressBottomView);
            } else {
                tripStateMachine.dispatch(new Event.Builder(ClickActivityBackButtonEvent.class));
            }

        } else {
            // Reached only while the timetable is showing: both bottom views return to their
            // default view types.
            binding.addressBottomView.setCurrentViewType(null);
            binding.timetableBottomView.resetViewType();
        }
    }

    /**
     * Requests the map only while none is stored; onStart calls this only when Play services are
     * available.
     */
    protected void loadMapIfNeeded() {
        if (googleMap != null) {
            return;
        }

        binding.mapView.getMapAsync(this);
    }

    /**
     * Wires the ready map: UI settings, floating pin, map styles, view model and trip details, the
     * zoom listener, sub-service zoom and the start location, then runs the deferred actions. The
     * last steps run even when the map is null and use legacyMapViewModel's map controller.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        logger.debug("onMapReady");
        this.googleMap = googleMap;
        if (googleMap != null) {
            binding.mapView.setGoogleMap(this.googleMap);
            this.googleMap.setOnMapLoadedCallback(this);
            binding.mapView.setMyLocationDotVisibility(true);

            // UI Settings
            configureMapUiSettings();
            // Apply the pin bitmap
            BitmapDrawable pinDrawable = (BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pin_my_location_big, null);
            // The floating pin is sized from the height of the big my-location pin bitmap.
            binding.floatingPin.attachToMap(this.googleMap, pinDrawable.getBitmap().getHeight());
            mapStyle = TextUtil.readRawResource(R.raw.map_style);
            // The POI variant drops the last character of the raw style and appends a rule making
            // business POIs visible before closing the array again, so the raw style must end with
            // its closing bracket and no trailing whitespace.
            mapStyleWithPoi = mapStyle.substring(0, mapStyle.length() - 1) + ",{\n" +
                    "    \"featureType\": \"poi.business\",\n" +
                    "    \"stylers\": [\n" +
                    "      {\n" +
                    "        \"visibility\": \"on\"\n" +
                    "      }\n" +
                    "    ]\n" +
                    "  }]";
            setMapStyle(0);
            legacyMapViewModel.onMapReady(this.googleMap);
            supportCenterController.registerEventBus();

            setupTripDetails();
            if (legacyMapViewModel.getGoogleMapController() != null) {
                legacyMapViewModel.getGoogleMapController().setMapView(binding.mapView);

                binding.mapView.setZoomListener(legacyMapViewModel.getGoogleMapController());
            }

            // Changing sub services zooms to their polygon through the van controller, using the
            // top map offset from resources.
            subServicesViewModel.setSubServiceChangeListener(new SubServicePolygonZoomUseCase(legacyMapViewModel.getGoogleMapController().getVanController(),
                    ServiceAreaRepositoryModule.provideServiceAreaRepository(),
                    getResources().getDimensionPixelOffset(R.dimen.map_offset_top)));

            // Centring on the start location dispatches MapReadyEvent each time the map becomes
            // ready.
            centerOnStartLocation();

            // The app's own location updates feed the map's my-location layer: activate stores the
            // layer's listener for onLocationUpdate and deactivate drops it.
            this.googleMap.setLocationSource(new LocationSource() {
                @Override
                public void activate(final OnLocationChangedListener listener) {
                    locationListener = listener;
                }

                @Override
                public void deactivate() {
                    locationListener = null;
                }
            });

        }

        // Runs the queued heartbeat even when the map is null.
        deferredActions.runAll();

        binding.mapView.setIdleViewModel(viewModelProvider.get(IdleViewModel.class));

        // The van controller's zoom level is passed on to ZoomLevelViewModel for as long as this
        // activity is alive.
        legacyMapViewModel.getGoogleMapController().getVanController().zoomLiveData.observe(this, this::animateMapFromZoom);
    }

    @Override
    public void onMapLoaded() {
    }

    @Override
    public void onMapsSdkInitialized(final @NonNull MapsInitializer.Renderer renderer) {
        switch (renderer) {
            case LATEST:
                logger.debug("The latest version of the renderer is used.");
                break;
            case LEGACY:
                logger.debug("The legacy version of the renderer is used.");
                break;
        }
    }

    /**
     * Unauthenticated riders are redirected. The activity's own intent is replaced only when the
     * source extra is live_activity; other intents are routed to the deeplink handling while
     * getIntent keeps the earlier intent, which handlePageDeeplink and centerOnStartLocation read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (!isUserAuthenticatedUseCase.isAuthenticated()) {
            redirectToGetStarted(intent);
            return;
        }

        if (intent.hasExtra("source") && Objects.equals(intent.getStringExtra("source"), "live_activity")) {
            setIntent(intent);
        }

        logger.debug("getIntent(" + getIntent());

        logger.debug("onNewIntent(" + intent + ")");
        handleDeeplinkIntentData(intent);
    }

    /**
     * Clearing resumed makes a logout requested from here on wait for onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        binding.mapView.onPause();
        resumed = false;
    }

    /**
     * Event bus handlers run on the main thread and only while registered, between onStart and
     * onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnimateMapEvent(MapCameraUpdateEvent event) {
        logger.debug("onAnimateMapEvent, Will Call animateMap");
        animateMap(event.getPayload());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraUpdateRequestEvent(CameraUpdateRequestEvent event) {
        logger.debug("onCameraUpdateRequestEvent, Will Call animateMap");
        // Wraps the bare camera update in a MapCameraUpdatePayload for animateMap.
        animateMap(new MapCameraUpdatePayload(event.getCameraUpdate()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseActiveDialogEvent(CloseActiveDialogEvent event) {
        closeActiveDialog();
    }

    /**
     * Asks for confirmation first; only the yes button clears the session and starts the logout
     * flow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        logger.debug("onLogoutEvent");
        DialogUtils.showTwoButtonsDialog(this,
                null,
                getString(R.string.logout_message),
                getString(R.string.logout_yes),
                this::onLogoutConfirmed,
                getString(R.string.logout_no),
                null,
                false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentMethodClick(PaymentMethodClickEvent event) {
        ProfileUtils.openPaymentMethodEditor(MapActivity.this, event.getAccessFromScreen(), false, binding.progressOverlay);
    }

    /** The driver card's call button: the call dialog for the ride's driver, whose number the heartbeat holds; closed, it calls nobody (null). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallDriverEvent(CallDriverEvent event) {
        DriverInfo driver = heartbeatHandler.getHeartbeatInfo().getDriverInfo();
        new CallDriverDialog(this, driver != null ? driver.getPhoneNumber() : null, event.getRideSupplier(), number -> { if (number != null) ActivityIntentsKt.startPhoneCall(this, number); }).show();
    }

    /** The ride drawer's driver card: its call button opens the same call dialog, for the heartbeat's ride supplier. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactDriverEvent(ContactDriverEvent event) {
        onCallDriverEvent(new CallDriverEvent(heartbeatHandler.getHeartbeatInfo().getRideSupplier()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetTimerEvent(ResetTimerEvent event) {
        viewModelProvider.get(ProposalViewModel.class).resetTimer();
    }

    /**
     * A null event is ignored; otherwise padding is recomputed with the event's explicit height
     * and camera update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMapPaddingEvent(UpdateMapPaddingEvent event) {
        logger.debug("Received onUpdateMapPaddingEvent, event: " + event);
        if (event != null) {
            setMapPadding(null, null, event.getBottomPadding(), event.getCameraUpdatePayload());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaitForRideLegsReceived(WaitForRideLegsAnalyticsEvent event) {
        waitForRideUseCase.trackLegs(event.getLegs());
    }

    /**
     * After sub services change, the proposal flow helper's state is reset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSynchronizeCityCompleteAfterSubServicesChangedEvent(SubServicesChangedEvent event) {
        resetProposalFlow();
    }


    /**
     * resumed is set before the pending check, so handleLogoutFlow runs the logout instead of
     * deferring it again; the header's top inset is also refreshed on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        binding.mapView.onResume();

        binding.headerView.setTopInset(getTopInset());
        legacyMapViewModel.onResume();

        if (pendingRefresh) {
            handleLogoutFlow();
        }
    }

    /**
     * outState is emptied after the map view writes to it, so the saved Bundle carries nothing
     * from this activity, its fragments or the map.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        binding.mapView.onSaveInstanceState(outState);
        outState.clear();
    }

    /**
     * Registers for event bus events, starts the map view, resets the splash event when the splash
     * should show again, and requests the map when Play services are present.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ViaRiderApplication.getInstance().getEventBus().register(this);
        binding.mapView.onStart();
        if (splashViewModel.shouldShowSplash()) {
            logger.info("launch app from background - redirect to splash");
            splashViewModel.resetSplashEvent(null);
        }

        if (ExternalAppLauncher.isPlayServicesAvailable(this)) {
            loadMapIfNeeded();
        }
    }

    /**
     * Records currentState as the machine's current state, then skips progress and ignored states.
     * Timeslots are reset when currentState is a timeslots state and newState is not. currentState
     * is also what setMapPadding receives as its new state, with newState passed as the previous
     * one.
     */
    @Override
    public void onStateChanged(State currentState, State newState) {
        TripStateMachine.getInstance().setCurrentState(currentState);

        if (currentState instanceof BaseProgressState || TripStateMachine.getInstance().isIgnoredState(currentState.getClass())) {
            return;
        }

        if (currentState instanceof TimeslotsState && !(newState instanceof TimeslotsState)) {
            new ViewModelProvider(this).get(HomePrescheduleTimeslotsViewModel.class).resetTimeslots();
        }

        calculateHeight(currentState);

        // Idle states other than address editing, origin and destination setting and map moving,
        // plus the set-on-map and after-proposal states, get their map padding recomputed.
        if ((currentState instanceof IdleState
                && !(currentState instanceof EditIdleAddressStateInterface)
                && !(currentState instanceof SetOriginState)
                && !(currentState instanceof SetDestinationState)
                && !(currentState instanceof MapMovingStateInterface))
                || (currentState instanceof SetOnMapOriginState)
                || (currentState instanceof SetOnMapDestinationState)
                || currentState instanceof SetOriginAfterProposalState
                || currentState instanceof SetDestinationAfterProposalState) {
            new LifecycleCallbackRunner(getLifecycle(), l -> onIdleStateDelayed(currentState, newState, l));
        }

        // When newState is a line-details state and currentState is not, the centering button
        // returns to LOCATION mode.
        if (newState instanceof IdlePublicTransportationLineDetailsInterface &&
                !(currentState instanceof IdlePublicTransportationLineDetailsInterface)) {
            binding.centeringButton.setButtonType(CenteringButtonType.LOCATION);

        }

    }

    /**
     * -1 means no explicit height, so the padding comes from the overlay views.
     */
    private Unit onIdleStateDelayed(State currentState, State newState, Long l) {
        setMapPadding(currentState, newState, -1, null);
        return null;
    }

    /**
     * Undoes the event bus registrations of onStart and onMapReady before the map view stops.
     */
    @Override
    protected void onStop() {
        supportCenterController.unregisterEventBus();
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        binding.mapView.onStop();
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        binding.mapView.onLowMemory();
    }

    /**
     * Guards tripStateMachine and binding, which stay null when onCreate finished early for a
     * duplicate launch or a redirect to get started. Both state listeners are unsubscribed, the
     * shared machine's transition handlers cleared, the drawer callback removed, the map view
     * destroyed and location updates stopped.
     */
    @Override
    protected void onDestroy() {
        if (tripStateMachine != null) {
            tripStateMachine.unsubscribeListener(this);
            tripStateMachine.unsubscribeListener(stateChangeListener);

            logger.debug("[" + this.getClass().getSimpleName() + "] before clearing mStateTransitionHandlers | " + tripStateMachine.getTransitionHandlersDescription());
            tripStateMachine.clearTransitionHandlers();
            logger.debug("[" + this.getClass().getSimpleName() + "] after clearing mStateTransitionHandlers | " + tripStateMachine.getTransitionHandlersDescription());
        }

        if (binding != null) {
            binding.drawerContainer.setDrawerHeightCallback(null);
            binding.mapView.onDestroy();
        }

        LocationHelper.getInstance().stopLocationUpdates(locationCallback);

        accessibilityVisibilityHelper.unregisterAccessibilityListener(this);

        super.onDestroy();
    }

}
