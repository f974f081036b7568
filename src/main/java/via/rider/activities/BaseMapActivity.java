/*
 * Abstract base for screens that show a Google map: it places the map fragment, feeds location
 * fixes and service-area polygons into a GoogleMapController, and turns camera stops into address
 * text. onCreate connects the GoogleApiClient, registers on the event bus and adds a
 * MapContainerFragment. onStart requests the map, and onMapReady creates or updates the
 * controller, applies the style, asks for service bounds, runs the subclass hooks and centers on
 * the start location. The map's location source is attached only once the API client has connected
 * and the map is ready, whichever comes last. Polygons come from the view model's cached area or a
 * use-case request, and listeners queued meanwhile are answered together.
 */
package via.rider.activities;

import javax.inject.Inject;

import android.content.IntentSender;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.CallSuper;
import androidx.annotation.AnimRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import hinwech.neumunster.R;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.activities.favorite.search.FavoritePickerActivity;
import via.rider.components.CurrentLocationButton;
import via.rider.components.LocationButtonView;
import via.rider.components.MapWrapperLayout;
import via.rider.components.TouchInterceptLayout;
import via.rider.controllers.googlemap.GoogleMapController;
import via.rider.controllers.googlemap.LocationUpdateCallback;
import via.rider.controllers.googlemap.ServicePolygonController;
import via.rider.eventbus.event.CameraChangedEvent;
import via.rider.eventbus.event.CameraStateEvent;
import via.rider.eventbus.event.InternetConnectedEvent;
import via.rider.eventbus.event.ServiceAreaEvent;
import via.rider.features.service_area.model.ServiceArea;
import via.rider.features.service_area.model.ServicePolygon;
import via.rider.features.service_area.module.PolygonsUpdateDelegateImpl;
import via.rider.features.service_area.module.ServiceAreaUseCaseProvider;
import via.rider.features.service_area.usecase.GetPolygonsUseCase;
import via.rider.features.service_area.viewmodel.PolygonsUpdateDelegate;
import via.rider.fragments.MapContainerFragment;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.network.NetworkResult;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.interfaces.controller.GoogleMapControllerListener;
import via.rider.interfaces.CameraCallback;
import via.rider.model.CenteringButtonType;
import via.rider.model.MapZoomChange;
import via.rider.model.ProposalDeeplink;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.ExternalAppLauncher;
import via.rider.util.LocationHelper;
import via.rider.util.MapIconUtil;
import via.rider.util.TextUtil;

/**
 * The base Activity for all the app Activities that contain a map.
 */

public abstract class BaseMapActivity extends HiltInjectableActivity implements TouchInterceptLayout.ZoomListener, GoogleMapControllerListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleApiClient.ConnectionCallbacks {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseMapActivity.class);


    /**
     * Filled by BaseMapActivity_MembersInjector. getServiceBounds runs it only when no cached area
     * exists and a request is allowed.
     */
    @Inject
    protected GetPolygonsUseCase getPolygonsUseCase;


    /**
     * Built and connected in onCreate with the location and places APIs, and disconnected in
     * onDestroy. Its callbacks set and clear the connected flag.
     */
    protected GoogleApiClient googleApiClient;

    /**
     * Listeners waiting for polygons. getServiceBounds creates it lazily and adds a listener only
     * when the call may request. Each delivery from the cache or from a response empties it.
     */
    private List<ServiceBoundsListener> pendingServiceBoundsListeners;

    /**
     * Supplies the cached service area that getServiceBounds reads first; a non-null value there
     * skips the network request.
     */
    protected PolygonsUpdateDelegate serviceAreaViewModel;

    /**
     * The MapContainerFragment added to the map container in onCreate; setGesturesEnabled casts it
     * back to that type.
     */
    protected SupportMapFragment mapFragment;

    /**
     * Controller of the current Google map
     */
    private GoogleMapController googleMapController;

    /**
     * Handed over by the map when it activates the location source; locationListener forwards each
     * fix to it.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener;

    /**
     * Kept from activate so that deactivate stops the same stream of updates.
     */
    private LocationCallback locationCallback;

    /**
     * The current Google map instance
     */
    protected GoogleMap googleMap;

    /**
     * Found by container id in initMapFragment before the map is requested, so it is already set
     * when onMapReady dereferences it.
     */
    protected MapContainerFragment mapContainerFragment;

    /**
     * The wrapper layout of the map
     */
    protected MapWrapperLayout mapWrapperLayout;

    /**
     * Cancelled in onDestroy when set.
     */
    private BaseRequest pendingRequest;

    protected AddressHistoryRepository addressHistoryRepository;

    // deeplink
    protected ProposalDeeplink proposalDeeplink = null;

    /**
     * Set true in both onMapReady and onMapLoaded; together with connected it gates
     * setupLocationSource.
     */
    protected boolean mapLoaded = false;

    protected RideSupplier rideSupplier = RideSupplier.VIA;

    /**
     * Looked up in onCreate and handed to the controller by configureMapControllers;
     * hideFromLocationButton toggles its visibility.
     */
    protected CurrentLocationButton currentLocationButton;
    /**
     * True between onConnected and onConnectionSuspended.
     */
    private boolean connected;
    protected FavoritesAddressRepository favoritesAddressRepository;

    /**
     * Re-resolves the address after connectivity returns, but only when a controller exists and
     * shows a route; otherwise it does nothing.
     */
    private void setAddressForFirstTimeIfNeeded() {
        if (getGoogleMapController() != null) {
            if (getGoogleMapController().isRouteShown()) {
                LOGGER.debug("ADDRESS_ISSUES, setAddressForFirstTime()");
                setAddressAndLocation(null);
            }
        }
    }

    /**
     * Sets the address and location at initial time
     *
     * @return if the address was set or not.
     */
    public boolean setAddressAndLocation(com.google.android.gms.maps.model.LatLng provided) {
        // Requests the map if it is not there yet; the address below can still be set from
        // provided without it.
        if (googleMap == null) {
            initMapFragment();
        }
        setMapInteractive(isMapControllerReady());
        // A provided location wins, and failing that the controller's current position is used.
        // Example: a null provided with no controller returns false and sets nothing.
        if (provided != null) {
            this.setAddressByLocation(provided, getAddress());
            return true;
        } else if (getGoogleMapController() != null && getGoogleMapController().getCurrentLatLng() != null) {
            LOGGER.debug("setAddressAndLocation() latLng: " + getGoogleMapController().getCurrentLatLng().latitude + "," + getGoogleMapController().getCurrentLatLng().longitude);
            this.setAddressByLocation(getGoogleMapController().getCurrentLatLng(), getAddress());
            return true;
        }
        return false;
    }

    private void setupLocationSource() {
        // Called from both onConnected and onMapReady. The source attaches only on the call that
        // finds both flags true, so it works whichever event comes first.
        if (connected && mapLoaded) {
            getGoogleMapController().getMap().setLocationSource(new LocationSource() {
                @Override
                public void activate(OnLocationChangedListener onLocationChangedListener) {
                    locationChangedListener = onLocationChangedListener;
                    // Runs when the map activates this source. The returned callback is cast to
                    // LocationUpdateCallback and kept for deactivate.
                    locationCallback = (LocationUpdateCallback) LocationHelper.getInstance().startLocationUpdatesCore(locationListener, 3000L, true);
                    LOGGER.debug("LocationSource activated");
                }

                @Override
                public void deactivate() {
                    LocationHelper.getInstance().stopLocationUpdates(locationCallback);
                    LOGGER.debug("LocationSource deactivated");
                }
            });
        } else {
            LOGGER.warning("LocationSource was not attached to map");
        }

    }

    /**
     * Receives the fixes started in activate. It forwards each fix to the map's listener if one is
     * held, stores it on the controller, and runs onMapUpdated when the rider is far from pickup.
     * The controller exists here, because the source is attached only through its map.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (locationChangedListener != null) {
                locationChangedListener.onLocationChanged(location);
            }
            getGoogleMapController().setRiderLocation(location);
            if (getGoogleMapController().isFarFromPickup()) {
                onMapUpdated();
            }
        }
    };


    /**
     * Subclass hook that turns a position into address text; setAddressByLocation calls it only
     * when no whitelist label or given text applies.
     */
    protected abstract void setAddressFromLocation(com.google.android.gms.maps.model.LatLng latLng);


    /**
     * Gives the controller the location button, plus the in-ride view when the subclass supplies
     * one; does nothing before a controller exists.
     */
    protected void configureMapControllers() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().setCurrentLocationButton(currentLocationButton);
            if (getCurrentLocationView() != null)
                getGoogleMapController().setInRideButton(getCurrentLocationView());
        }
    }

    /**
     * Called by onMapReady right after initMapListeners.
     */
    public abstract void initMapContent();

    /**
     * Called by onMapReady after the style is applied and service bounds are requested, and before
     * initMapContent.
     */
    public abstract void initMapListeners();

    /**
     * Sets the map to a proposed style, if this style was not set yet.
     *
     * @param styleIndex index of the map style. Index 0 for the base style and 1 for the style
     *                   with business points of interest shown
     */

    private int mapStyleIndex = -1;
    /**
     * Both style strings are filled in onMapReady and read by setMapStyle.
     */
    private String styleJson;
    private String styleJsonWithPoi;

    /**
     * mapStyleIndex starts at -1, so the first call always applies a style. The index is recorded
     * only when a map exists, so a call made earlier is not remembered and the next call tries
     * again. Index 0 picks the base style; any other value picks the one with business points
     * shown.
     */
    protected void setMapStyle(final int styleIndex) {
        if (styleIndex != mapStyleIndex) {
            if (googleMap != null) {
                String style = styleIndex == 0 ?
                        styleJson :
                        styleJsonWithPoi;
                googleMap.setMapStyle(new MapStyleOptions(style));
                mapStyleIndex = styleIndex;
            }
        }
    }

    /**
     * Asks the container fragment for the map asynchronously, with onMapReady as the callback, and
     * does nothing once the map is known. It is called from onStart, setAddressAndLocation and
     * moveToLocation, so each call made before the map arrives issues another request.
     */
    protected void initMapFragment() {
        if (googleMap == null) {
            mapContainerFragment = (MapContainerFragment) getSupportFragmentManager().findFragmentById(getMapContainerId());
            if (mapContainerFragment != null) {
                mapContainerFragment.getMapAsync(this);
            }
        }
    }

    /**
     * Id of the layout that onCreate adds the map fragment to and that initMapFragment searches.
     */
    public abstract int getMapContainerId();

    /**
     * Starts the resolution the result offers, using request code 9000; when none is offered it
     * falls back to the Play services availability check.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        super.onConnectionFailed(result);
        LOGGER.warning("onConnectionFailed()");
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent.
                LOGGER.warning("connection failed: " + e);
            }
        } else {
            ExternalAppLauncher.isPlayServicesAvailable(this);
        }
    }

    /**
     * Handles a camera move: refreshes the map's interactive state and notifies the controller
     *
     * @param cameraPosition the new camera position
     */
    protected void updateCamera(CameraPosition cameraPosition) {
        // Refreshes interactivity, tells the controller the new position, then runs the
        // onMapUpdated hook, in that order.
        setMapInteractive(isMapControllerReady());
        notifyCameraPosition(cameraPosition);
        onMapUpdated();
    }

    protected void notifyCameraPosition(CameraPosition cameraPosition) {
        // Assumes a controller exists; updateCamera reaches this from onCameraMoved only after
        // that check.
        getGoogleMapController().onCameraMoved(cameraPosition);
    }

    @Override
    public void onCameraMoved(@NonNull CameraPosition cameraPosition) {
        // Acts only once a controller exists and shows a route; earlier moves are only logged.
        if (getGoogleMapController() != null && getGoogleMapController().isRouteShown()) {
            LOGGER.debug("GEOCODER_CHECK, onCameraMoved(): address = " + getAddress() + ", " + cameraPosition);
            // While a proposal deeplink is held, the address is left untouched, but the camera
            // update below still runs.
            if (proposalDeeplink == null) {
                // With the pickup visible, null text forces a fresh resolution for the camera
                // target. Otherwise the current address text is kept, unless a whitelisted polygon
                // overrides it or the text is empty.
                if (getGoogleMapController().isPickupVisible()) {
                    this.setAddressByLocation(cameraPosition.target, null);
                } else {
                    this.setAddressByLocation(cameraPosition.target, getAddress());
                }
            }
            updateCamera(cameraPosition);
        } else {
            LOGGER.debug("GEOCODER_CHECK, FIRST default onCameraMoved: " + cameraPosition);
        }
    }

    /**
     * Requests the map if it is missing; the camera moves only when a controller exists. The shown
     * area is reset to UNKNOWN and the camera-change hook fires before the move begins.
     */
    protected void moveToLocation(com.google.android.gms.maps.model.LatLng position, String address, boolean autoZoom, float zoom, CameraCallback cameraCallback) {
        initMapFragment();

        if (getGoogleMapController() != null) {
            getGoogleMapController().setShownArea(ServicePolygonController.ShownArea.UNKNOWN);
            onCameraChangeStarted();
            getGoogleMapController().moveCameraTo(position, address, autoZoom, zoom, cameraCallback);
        }
    }

    /**
     * Sets the address from the start location, or from the controller's position when that is
     * null, then makes it the pickup. The camera moves there only for a non-null location.
     */
    public void centerOnStartLocation() {
        // center on your current location
        com.google.android.gms.maps.model.LatLng lastKnownLocation = getLastKnownLocation();
        LOGGER.debug("CHECK_CURRENT_LOCATION, centerOnStartLocation() setAddressForFirstTime: " + lastKnownLocation);
        this.setAddressAndLocation(lastKnownLocation);
        if (getGoogleMapController() != null) {
            getGoogleMapController().setPickupLocation(lastKnownLocation);
            // The camera starts there; from then on each stop of the camera resolves the address under the pin.
            if (lastKnownLocation != null)
                getGoogleMapController().getVanController().moveCameraToStartPosition(lastKnownLocation);
        }
    }

    /**
     * Hook run after camera moves, map load and far-from-pickup fixes; empty here.
     */
    public void onMapUpdated() {
    }

    /**
     * Chooses the address in priority order: a whitelisted polygon at latLng gives its label, else
     * non-empty addressText is used as is, else the subclass resolves latLng. Example: no polygon
     * and addressText "" lead to setAddressFromLocation(latLng).
     */
    protected void setAddressByLocation(com.google.android.gms.maps.model.LatLng latLng, String addressText) {
        ServicePolygon polygon = getServicePolygon(latLng);
        if (polygon != null && polygon.isManualWhitelistSelection()) {
            setAddress(polygon.getLabel());
        } else if (!TextUtils.isEmpty(addressText)) {
            setAddress(addressText);
        } else {
            LOGGER.debug("setAddressByLocation() latLng: " + latLng);
            setAddressFromLocation(latLng);
        }
    }

    protected abstract String getAddress();

    public abstract void setAddress(String address);

    public abstract void setServiceArea(ServiceArea serviceArea);

    /**
     * The fragment's gesture flag is set on every call, but the map's own UI settings only once
     * the map exists.
     */
    protected void setGesturesEnabled(boolean isEnabled) {
        ((MapContainerFragment) mapFragment).setGesturesEnabled(isEnabled);
        if (googleMap != null)
            googleMap.getUiSettings().setAllGesturesEnabled(isEnabled);
    }

    public abstract LocationButtonView getCurrentLocationView();

    /**
     * Creates the controller lazily once the map is known and returns null before that, so callers
     * that may run earlier check for null.
     */
    public GoogleMapController getGoogleMapController() {
        if (googleMapController == null && googleMap != null) {
            googleMapController = new GoogleMapController(this, googleMap, this);
        }
        return googleMapController;
    }

    @Override
    public void onRecenterRequested(MapZoomChange change) {

    }

    /**
     * Treats latLng as the current map center.
     */
    protected ServicePolygon getServicePolygon(com.google.android.gms.maps.model.LatLng latLng) {
        return getServicePolygonFor(latLng, true);
    }

    /**
     * Returns null while there is no controller.
     */
    protected ServicePolygon getServicePolygonFor(com.google.android.gms.maps.model.LatLng latLng, boolean isLatLngAreCurrentMapCenter) {
        return getGoogleMapController() != null ? getGoogleMapController().getServicePolygon(latLng, isLatLngAreCurrentMapCenter) : null;
    }

    /**
     * With latLngAreCurrentMapCenter true, a request is always allowed. With false, it is allowed
     * only when the controller holds no area and no listener is already waiting, so a call made
     * while one waits starts no second request and is not queued. Example: onMapReady passes a
     * null listener and true, so nothing is queued and, without a cached area, the use case runs.
     */
    public void getServiceBounds(final ServiceBoundsListener listener, boolean latLngAreCurrentMapCenter, RequestFailureInvestigation investigation) {
        final boolean isExecuteRequest;
        if (!latLngAreCurrentMapCenter) {
            isExecuteRequest = (getGoogleMapController() == null || !getGoogleMapController().hasServiceArea())
                    // execute request only if for the first serviceBoundListeners
                    && (pendingServiceBoundsListeners == null || pendingServiceBoundsListeners.isEmpty());

        } else {
            isExecuteRequest = true;
        }


        if (pendingServiceBoundsListeners == null) {
            pendingServiceBoundsListeners = new ArrayList<>();
        }
        // A null listener, or one from a call that may not request, is not queued.
        if (listener != null && isExecuteRequest) {
            pendingServiceBoundsListeners.add(listener);
        }
        LOGGER.debug("getServiceBounds isExecuteRequest=" + isExecuteRequest + " forceRequest=" + latLngAreCurrentMapCenter + " getGoogleMapController() == null: "
                + (getGoogleMapController() == null) + " mPendingServiceBoundsListeners=" + pendingServiceBoundsListeners);

        // An invalid session logs out and returns here, and anything already queued stays queued.
        if (!SessionChecker.isValid()) {
            MapIconUtil.logout(this);
            return;
        }

        // A cached area answers every queued listener at once without a request, then empties the
        // queue.
        ServiceArea cachedServiceArea = serviceAreaViewModel.getServiceArea().getValue();
        if (cachedServiceArea != null) {
            setServiceArea(cachedServiceArea);
            if (pendingServiceBoundsListeners != null) {
                for (ServiceBoundsListener pendingServiceBoundsListener : pendingServiceBoundsListeners) {
                    if (pendingServiceBoundsListener != null) {
                        pendingServiceBoundsListener.onPolygonsReceived(cachedServiceArea.getPolygons());
                    }
                }
                pendingServiceBoundsListeners.clear();
            }
        } else if (isExecuteRequest) {
            // onServiceAreaResponse handles success. A failure returns null and leaves queued
            // listeners waiting for a later delivery.
            getPolygonsUseCase.execute(
                    this::onServiceAreaResponse,
                    error -> null
            );
        } else if (getGoogleMapController() != null && getGoogleMapController().hasServiceArea() && listener != null) {
            listener.onPolygonsReceived(getGoogleMapController().getServicePolygons());
        }
    }

    /**
     * Maps the response into a ServiceArea and applies it through setServiceArea, then answers and
     * clears the queued listeners. It returns null where the Kotlin callback expects Unit.
     */
    private Unit onServiceAreaResponse(NetworkResult.Success success) {
        ServiceArea serviceArea = ServiceAreaUseCaseProvider.provideServiceAreaMapper().invoke((ServiceAreaResponse) success.getResponse());
        setServiceArea(serviceArea);

        if (pendingServiceBoundsListeners != null) {
            for (ServiceBoundsListener pendingServiceBoundsListener : pendingServiceBoundsListeners) {
                if (pendingServiceBoundsListener != null) {
                    pendingServiceBoundsListener.onPolygonsReceived(serviceArea.getPolygons());
                }
            }
            pendingServiceBoundsListeners.clear();
        }

        return null;
    }

    /**
     * Callback for getServiceBounds. It may be answered at once from the cache or the controller,
     * or later from onServiceAreaResponse.
     */
    public interface ServiceBoundsListener {

        void onPolygonsReceived(List<ServicePolygon> polygons);
    }

    /**
     * Delivered on the main thread; maps each camera state to its hook and ignores any other
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStateChanged(CameraStateEvent state) {
        switch (state) {
            case CHANGE_FINISHED:
                onCameraChangeFinished();
                break;
            case CHANGE_STARTED:
                onCameraChangeStarted();
                break;
            case MARKER_CLICKED:
                onBeforeMarkerClick();
                break;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        connected = true;
        setupLocationSource();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only clears the flag; a location source already attached stays attached.
        connected = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client reports to this activity's onConnected and onConnectionSuspended, which drive
        // setupLocationSource.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addConnectionCallbacks(this)
                .build();
        googleApiClient.connect();

        addressHistoryRepository = new AddressHistoryRepository(this);

        mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);

        // Needed for the @Subscribe handlers below; undone in onDestroy.
        ViaRiderApplication.getInstance2().getEventBus().register(this);

        favoritesAddressRepository = RepositoriesContainer.getInstance().getFavoritesAddressRepository();

        serviceAreaViewModel = PolygonsUpdateDelegateImpl.providePolygonsUpdateDelegate();

        // Added under tag "map" into getMapContainerId(); initMapFragment later finds it by that
        // id and requests the map.
        mapFragment = MapContainerFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(getMapContainerId(), mapFragment, "map");
        transaction.commit();

        // The layout in place by now must contain this view, since it is dereferenced right away.
        currentLocationButton = findViewById(R.id.ivCurrentLocation);
        currentLocationButton.setButtonType(CenteringButtonType.LOCATION);

    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration made in onCreate.
        ViaRiderApplication.getInstance2().getEventBus().unregister(this);
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }

        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInternetConnected(InternetConnectedEvent event) {
        // Re-resolves only when the activity is not visible; a visible activity just logs the
        // event.
        if (!activityVisible) {
            LOGGER.debug("ADDRESS_ISSUES, OnInternetConnectedEvent, activity is not visible, setAddressForFirstTime()");
            setAddressForFirstTimeIfNeeded();
        } else {
            LOGGER.debug("ADDRESS_ISSUES, OnInternetConnectedEvent, activity is visible");
        }
    }

    @Override
    public void onMapLoaded() {
        mapLoaded = true;
        LOGGER.debug("CHECK_FAV_ADDRESS, MAP_LOADED");
        LOGGER.debug("1CLICK_STEP2, CommonBaseMapActivity, onMapLoaded()");
        setMapInteractive(isMapControllerReady());
        onMapUpdated();
        getGoogleMapController().setCameraTargetListener();
    }

    @Override
    public void onMapReady(GoogleMap loadedMap) {
        LOGGER.debug("onMapReady");
        // A controller created earlier by getGoogleMapController receives the new map; otherwise
        // one is built from it.
        if (getGoogleMapController() == null) {
            LOGGER.debug("onMapReady creating getGoogleMapController() instance");
            googleMapController = new GoogleMapController(this, loadedMap, this);
        } else {
            getGoogleMapController().setMap(loadedMap);
        }
        configureMapControllers();
        mapContainerFragment.setGoogleMapController(getGoogleMapController());
        googleMap = loadedMap;
        mapLoaded = true;

        if (googleMap == null) {
            return;
        }

        // The height of this drawable's bitmap is handed to the wrapper layout together with the
        // map.
        BitmapDrawable pinBitmap = (BitmapDrawable) ResourcesCompat.getDrawable(getResources(), 2131232345, null);
        int markerHeight = pinBitmap.getBitmap().getHeight();
        mapWrapperLayout.setMap(googleMap, markerHeight);

        // Base style read from the raw map_style resource; setMapStyle(0) applies it.
        styleJson = TextUtil.readRawResource(R.raw.map_style);

        // Replaces the base style's last character, which must be the closing ] of its JSON array
        // with nothing after it. In its place go one more rule that turns poi.business visibility
        // on and a new closing ]. Example: "[{A}]" becomes "[{A},{poi.business on}]".
        styleJsonWithPoi = styleJson
                .substring(0, styleJson.length() - 1) +
                ",{\n" +
                "    \"featureType\": \"poi.business\",\n" +
                "    \"stylers\": [\n" +
                "      {\n" +
                "        \"visibility\": \"on\"\n" +
                "      }\n" +
                "    ]\n" +
                "  }]";

        // Always applies on the first call, since mapStyleIndex starts at -1.
        setMapStyle(0);

        LOGGER.debug("CHECK_FAV_ADDRESS, getmapasync");
        // A null listener with a forced request: nothing is queued, but the area is fetched or
        // taken from the cache and passed to setServiceArea.
        getServiceBounds(null, true, new RequestFailureInvestigation(getClass(), "onMapReady"));
        // onMapLoaded runs later through this callback.
        googleMap.setOnMapLoadedCallback(this);

        // init map listeners and content
        initMapListeners();

        initMapContent();

        LOGGER.debug("CHECK_CURRENT_LOCATION, onMapReady");

        // Centering comes after the subclass hooks, and the location source is tried last, when
        // mapLoaded is already true.
        centerOnStartLocation();
        setupLocationSource();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkerSelected(Marker marker) {
        onMarkerClicked(marker.getPosition(), marker.getId(), marker.getTitle());
    }

    /**
     * Hook for marker clicks; empty here.
     */
    protected void onMarkerClicked(final com.google.android.gms.maps.model.LatLng position, String markerId, String markerTitle) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the map fragment and hides the controller's centering button.
        if (mapFragment != null) {
            mapFragment.onPause();
        }

        if (getGoogleMapController() != null) {
            getGoogleMapController().hideCenteringButton();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume to the map fragment.
        if (mapFragment != null) {
            mapFragment.onResume();
        }
    }

    @Subscribe
    public void onServiceAreaEvent(ServiceAreaEvent event) {
        switch (event.getType()) {
            case SERVICE_AREA_LOADED:
                onServiceAreaLoaded();
                break;
        }
        setMapInteractive(isMapControllerReady());
    }

    protected void onServiceAreaLoaded() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetAddress(CameraChangedEvent addressChangedEvent) {
        if (!(this instanceof FavoritePickerActivity) && activityVisible) {
            setAddress(addressChangedEvent.getAddress());
        }
    }

    @Override
    protected void onStart() {
        // The map is requested only when Play services are available.
        super.onStart();
        if (ExternalAppLauncher.isPlayServicesAvailable(this)) {
            initMapFragment();
        }
    }

    /** The transition played when this screen opens; 0 keeps the system default. */
    @AnimRes
    protected int getEnterAnimation() {
        return 0;
    }

    /** The transition played when this screen closes; 0 keeps the system default. */
    @AnimRes
    protected int getExitAnimation() {
        return 0;
    }

    @Override
    public void finish() {
        // The transition override runs after super.finish(), and only when either animation is
        // non-zero.
        super.finish();
        if (getEnterAnimation() != 0 || getExitAnimation() != 0) {
            overridePendingTransition(getEnterAnimation(), getExitAnimation());
        }
    }

    /**
     * Shows the current-location button when visible is true and hides it otherwise, e.g. while
     * a search covers the map.
     */
    protected void hideFromLocationButton(boolean visible) {
        if (currentLocationButton != null) {
            currentLocationButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Where the map starts: the location the opening screen put in the intent (a favorite's place), else the last
     * location the app knows of the rider, or null before any fix.
     */
    @Nullable
    protected LatLng getLastKnownLocation() {
        // The intent wins whenever it has the latitude extra, and a missing longitude then reads
        // as 0. Example: latitude 52.5 alone gives LatLng(52.5, 0.0).
        if (getIntent().hasExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT"))
            return new LatLng(getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", 0), getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", 0));
        Location location = LocationHelper.getInstance().getLastLocation2();
        return location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
    }

    /**
     * Does nothing before the controller exists.
     */
    protected void setMapInteractive(boolean interactive) {
        if (getGoogleMapController() != null) {
            getGoogleMapController().setInteractive(interactive);
        }
    }

    protected boolean isMapControllerReady() {
        // False until a controller exists and reports ready; each caller in this class passes the
        // result straight to setMapInteractive.
        return (getGoogleMapController() != null && getGoogleMapController().isReady());
    }

    /**
     * These hooks are reached from onCameraStateChanged, and this one also from moveToLocation;
     * here they only log.
     */
    protected void onCameraChangeStarted() {
        LOGGER.debug("onCameraChangeStarted");
    }

    protected void onCameraChangeFinished() {
        LOGGER.debug("onCameraChangeFinished");
    }

    protected void onBeforeMarkerClick() {
        LOGGER.debug("onBeforeMarkerClick");
    }


    @Override
    @CallSuper
    public void onTouchWhileDisabled(MotionEvent event) {
    }

    @Override
    public void onTouchWhileDisabled2() {
        // Uses mapWrapperLayout without a null check; onCreate looks it up.
        mapWrapperLayout.updateTalkBack();
    }

    /*
     * This method  will be invoked when the Internet connection is resumed
     */
    @Override
    protected void onNetworkResumed() {
        // After the superclass handling, re-resolves the address as onInternetConnected does, but
        // without its visibility check.
        super.onNetworkResumed();
        LOGGER.debug("ADDRESS_ISSUES, onInternetConnected()");
        setAddressForFirstTimeIfNeeded();
    }
}
