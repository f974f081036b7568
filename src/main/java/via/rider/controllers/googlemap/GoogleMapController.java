/*
 * Drives the rider's Google map: it sets the map's padding and UI gestures, then passes marker,
 * service-polygon, point-of-interest, walking-route and camera work to sub-controllers built in
 * the constructor, mostly by plain delegation. Heartbeat updates through onRideDetailsUpdated set
 * the rideAccepted and proposalPresent flags, which decide where the pickup marker is read from
 * and how the current-location button reacts to a click. Two tracking modes share state:
 * startCurrentLocationTracking installs a my-location listener that reframes pickup and rider, and
 * startVanTracking makes this controller the marker listener. stopTracking clears both, and it
 * also runs when the user drags the map far. The centering and in-ride buttons switch between
 * framing targets on each click and report every zoom click as an analytics event.
 */
package via.rider.controllers.googlemap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;

import hinwech.neumunster.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.analytics.events.EventType;
import via.rider.ViaRiderApplication;
import via.rider.activities.MapActivity;
import via.rider.activities.RiderActivity;
import via.rider.activities.favorite.search.FavoritePickerActivity;
import via.rider.components.ButtonClickListener;
import via.rider.components.CurrentLocationButton;
import via.rider.components.LocationButtonView;
import via.rider.components.components.CustomMapView;
import via.rider.controllers.BookRideFlowController;
import via.rider.features.heartbeat.model.HeartbeatInfo;
import via.rider.features.polygons.GeoPoint;
import via.rider.features.service_area.model.ServiceArea;
import via.rider.features.service_area.model.ServicePolygon;
import via.rider.features.zoom_button.events.ZoomChangedEvent;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.LocationUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.interfaces.CameraChangeCallback;
import via.rider.interfaces.CameraCallback;
import via.rider.interfaces.CameraMoveListener;
import via.rider.interfaces.MapInteractionHost;
import via.rider.interfaces.controller.ControllerListener;
import via.rider.interfaces.controller.GoogleMapControllerListener;
import via.rider.interfaces.controller.MarkerEventListener;
import via.rider.interfaces.controller.RouteActionCallbacks;
import via.rider.managers.WalkingRoutesManager;
import via.rider.model.AddressType;
import via.rider.model.Bearing;
import via.rider.model.CenteringButtonType;
import via.rider.model.InRideButtonType;
import via.rider.model.LocationSelectionState;
import via.rider.model.RouteData;
import via.rider.repository.RideRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.DialogUtils;
import via.rider.util.GeoUtils;
import via.rider.util.LocationHelper;
import via.rider.util.PermissionUtilsKt;
import via.rider.util.ViaPermission;

/**
 * Receives map touches and marker ride-status events. For most work it forwards to the camera,
 * marker, polygon, POI and walking-direction controllers it owns, all of which draw on the same
 * GoogleMap.
 */
public class GoogleMapController extends BaseMapController implements MapInteractionHost, MarkerEventListener {
    /**
     * Null until setCurrentLocationButton is called. onCenteringButtonClick,
     * centerOnPickupAndCurrentLocation and showPickupAndVanInWaitForRide use it without a null
     * check, so that call must come first.
     */
    private CurrentLocationButton currentLocationButton;
    /**
     * Null until setInRideButton is called. centerOnInRideCar uses it without a check.
     */
    private LocationButtonView inRideButton;
    /**
     * Stays null when the constructor gets a null vanListener. Methods that forward to it without
     * a check, such as setMap, setDestination and isFarFromPickup, therefore need a non-null
     * vanListener.
     */
    private MapCameraController vanController;
    private MarkerController rideMarkerController;
    public ServicePolygonController servicePolygonController;
    private PoiMarkerController cameraTrackingController;
    private WalkingDirectionsController walkingDirectionsController;
    @Nullable
    private final ControllerListener mapListener;
    /**
     * External marker listener given in setMapEventListener. onRideStatusChanged forwards to it
     * after stopping tracking.
     */
    private MarkerEventListener mapEventListener;
    /**
     * The fix that last caused onMyLocationChanged to reframe pickup and rider, used to ignore
     * small moves. stopTracking does not clear it.
     */
    private Location lastLocation;
    private boolean currentLocationTracking;
    /**
     * Camera target recorded on ACTION_DOWN and compared on ACTION_UP to measure how far the user
     * dragged the map.
     */
    private LatLng lastCameraTarget = null;
    /**
     * Set by startVanTracking and cleared by stopTracking, together with currentLocationTracking.
     */
    private boolean vanTrackingActive;
    private ZoomTrackingRepository zoomTrackingRepository;
    private RideRepository rideRepository;
    private RideVisualizationController rideVisualizationController;
    private boolean rideModeActive = false;
    private boolean waitingForRide = false;
    /**
     * True only while the latest heartbeat's ride status is ACCEPTED. It changes what the
     * current-location button does and where the pickup marker comes from.
     */
    private boolean rideAccepted = false;
    /**
     * True while the latest heartbeat has ride details and intermodal data with a proposal UUID.
     */
    private boolean proposalPresent = false;

    /**
     * May be null until setMapView is called, since the short constructor passes null.
     */
    private CustomMapView mapView;


    public GoogleMapController(Activity activity,
                               GoogleMap map,
                               GoogleMapControllerListener vanListener
    ) {
        // Builds the controller with no map view and no ControllerListener; setMapView can attach
        // the view later.
        this(activity, null, map, vanListener, null);
    }

    public GoogleMapController(Activity activity,
                               CustomMapView mapView,
                               GoogleMap map,
                               GoogleMapControllerListener vanListener,
                               @Nullable ControllerListener mapListener
    ) {
        super(activity, map);
        this.mapView = mapView;
        this.mapListener = mapListener;

        // Apply global map attributes
        map.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.map_marker_padding_top), 0, 0);
        map.setIndoorEnabled(false);
        LOGGER.debug("BOOK_FLOW, enableGestures 5");
        // The same settings are reapplied by setInteractive(true).
        configureMapUiSettings();
        // The camera controller is created only for a non-null vanListener, so with null it stays
        // null.
        if (vanListener != null)
            this.vanController = new MapCameraController(activity, map, vanListener, mapView);
        // This controller is passed for both callback parameters, so marker events come back to
        // it.
        this.rideMarkerController = new MarkerController(activity, map, this, this);
        this.servicePolygonController = new ServicePolygonController(activity, map);
        this.cameraTrackingController = new PoiMarkerController(activity, map);
        this.walkingDirectionsController = new WalkingDirectionsController(activity, map);
        // The zoom tracking repository stores the zoom mode chosen by the centering button; the
        // ride repository gives the stored ride id read by onCenteringButtonClick and
        // trackZoomClick.
        this.zoomTrackingRepository = new ZoomTrackingRepository(activity);
        this.rideRepository = new RideRepository(activity);
    }

    @Override
    public void setMap(@NonNull GoogleMap map) {
        // Passes the replacement map to the base class first, then to the camera, marker and
        // polygon controllers so they draw on the same map.
        super.setMap(map);
        vanController.setMap(map);
        rideMarkerController.setMap(map);
        servicePolygonController.setMap(map);
    }

    public void setServiceArea(
            @Nullable final ServiceArea serviceArea
    ) {
        // A null area is ignored, so the polygons already shown stay in place.
        if (serviceArea != null) this.servicePolygonController.onServiceAreaUpdated(serviceArea);
    }

    public void onCameraMoved(CameraPosition position) {
        // The polygon controller is updated first. Then GeoUtils::isInFallbackArea is used as the
        // shared check for refreshing POI and favorite markers for the new camera position.
        this.servicePolygonController.onCameraMoved(position);
        final CameraChangeCallback cb = GeoUtils::isInFallbackArea;
        this.cameraTrackingController.updatePoiMarkersOnCameraChange(cb);
        this.rideMarkerController.updateFavoritesOnCameraChange(cb);
    }


    //------------- Reset --------------//

    public void resetRouteTracking() {
        rideMarkerController.showOriginInfoWindow();
        // setZoomLevel forwards to vanController.setMapPadding, so passing 0 resets the camera
        // controller's padding; it does not set a zoom value.
        setZoomLevel(0);
    }

    public void clearRoute() {
        rideMarkerController.clearAllVanMarkers();
    }


    public void resetRideMarkers() {
        rideMarkerController.removeDestinationMarker();
    }

    public void clearMarkers() {
        rideMarkerController.clearAllMarkers();
    }

    public void clearSelectedPoint() {
        rideMarkerController.removeWalkingStartMarker();
    }

    public void resetMapOverlays() {
        rideMarkerController.clearFavoriteMarkers();
    }

    public void clearServicePolygons() {
        servicePolygonController.clearHighlight();
    }

    public void disableCameraTracking() {
        if (cameraTrackingController != null) cameraTrackingController.setPoiMarkersVisible(false);
    }

    public void enableCameraTracking() {
        if (cameraTrackingController != null) cameraTrackingController.setPoiMarkersVisible(true);
    }

    public void resetVanTracking() {
        rideMarkerController.hideOriginInfoWindow();
        // Same padding reset as resetRouteTracking, but it hides the origin info window instead of
        // showing it.
        setZoomLevel(0);
    }

    public void resetRideMode() {
        LOGGER.debug("TRACKING_WAIT_FOR_RIDE, resetRideMode");
        waitingForRide = false;
        rideModeActive = false;
    }

    //------------- Set --------------//

    public void setRiderIcon(Drawable drawable) {
        rideMarkerController.setPickupIcon(drawable);
    }

    public void setPickupIcon(Drawable drawable) {
        rideMarkerController.setDropoffIcon(drawable);
    }

    public void setVanIcon(Drawable drawable) {
        rideMarkerController.setOriginIcon(drawable);
    }

    public void setCameraTarget(LatLng latLng) {
        // The destination marker is drawn together with whether the point is inside a service
        // polygon.
        rideMarkerController.setDestinationMarker(latLng, isLatLngInServiceArea(latLng));
    }

    public void setCurrentLocationButton(@NonNull CurrentLocationButton button) {
        currentLocationButton = button;
        // On each click: with no activity, nothing happens. With an accepted ride outside
        // FavoritePickerActivity, the click only posts a ZoomChangedEvent, and only in
        // MapActivity. In every other case it logs the zoom click and, if location services are
        // on, asks for the location permission before centering on the last fix; if they are off,
        // it offers the location settings instead.
        button.setOnClickListener(new ButtonClickListener() {
            @Override
            public void onButtonClick(View v) {
                if (activity == null) return;

                if (!(activity instanceof FavoritePickerActivity) && rideAccepted) {
                    if (activity instanceof MapActivity) {
                        registerWithBus(new ZoomChangedEvent());
                    }
                } else {
                    if (activity instanceof MapActivity) {
                        LocationSelectionState type = ((MapActivity) activity).getLocationSelectionState();
                        // Any selection state other than PICKUP is reported as the dropoff step.
                        String zoomRideState = ((type == LocationSelectionState.PICKUP) ? "set_pu" : "set_do");
                        trackZoomClick("mylocation", zoomRideState);
                    }
                    if (LocationUtils.isLocationServicesEnabled(activity)) {
                        ((RiderActivity) activity)
                                .permissionRequester
                                .requestPermissions(
                                        new ViaPermission[]{ViaPermission.Location},
                                        perms -> {
                                            LocationHelper.getInstance().fetchLastLocation((LocationHelper.AndroidLocationConsumer) this::handleLocation);
                                            return null;
                                        },
                                        perms -> {
                                            PermissionUtilsKt.showConfirmDialog((RiderActivity) activity, activity.getString(R.string.permission_location_prompt));
                                            return null;
                                        }
                                );
                    } else {
                        showLocationSettingsPrompt();
                    }
                }
            }
            private void handleLocation(Location location) {
                // A missing last fix leaves the camera where it is.
                if (location != null) centerOnLocation(location);
            }
        });
    }

    //------------- Get --------------//

    public Marker getVanMarker() { return rideMarkerController.getVanMarker(); }

    public Marker getDropoffMarker() {
        return rideMarkerController.getDropoffMarker();
    }

    @Nullable
    public Marker getPickupMarker() {
        // While a proposal is present or the ride is accepted, the pickup marker is read from the
        // map view's legacy marker, with null as the fallback. Otherwise it comes from the marker
        // controller.
        if (proposalPresent || rideAccepted) return ObjectUtils.resolveOrElse(() -> mapView.getPickupMarkerForLegacy(), null);

        return this.rideMarkerController.getPickupMarker();
    }

    public MarkerController getRideMarkerController() {
        return rideMarkerController;
    }

    public Marker getRideMarker() {
        return rideMarkerController.getDestinationMarker();
    }

    public ServicePolygon getServicePolygon(LatLng latLng, boolean showAdjacent) {
        return servicePolygonController.findPolygon(latLng, showAdjacent);
    }

    @Nullable
    public List<ServicePolygon> getServicePolygons() {
        return servicePolygonController.getPolygons();
    }

    public MapCameraController getVanController() {
        return vanController;
    }

    public boolean hasServiceArea() {
        // False when the polygon controller reports no polygons, for example before any non-null
        // setServiceArea call.
        return !servicePolygonController.hasNoPolygons();
    }

    /** True once the controller has a map to draw on and move. */
    public boolean isReady() {
        return map != null;
    }

    /** Keeps the given top and bottom pixels of the map clear of the camera target and controls. */
    public void setMapPadding(int top, int bottom) {
        if (map != null) {
            map.setPadding(0, top, 0, bottom);
        }
    }

    public int getTopPadding() {
        // These size getters read icon dimensions from the marker controller and return 0 when it
        // is null.
        return rideMarkerController != null ? rideMarkerController.getVanIconWidth() : 0;
    }

    public int getBottomPadding() {
        return rideMarkerController != null ? rideMarkerController.getVanIconHeight() : 0;
    }

    public int getMarkerPadding() {
        return rideMarkerController != null ? rideMarkerController.getDropoffIconHeight() : 0;
    }

    public int getPickupIconResId() {
        return rideMarkerController != null ? rideMarkerController.getDropoffIconWidth() : 0;
    }

    /**
     * Used as the pickup padding in showMyLocationAndPickup and showVanAndLocationWithOffset.
     */
    public int getPickupPaddingPx() {
        return rideMarkerController != null ? rideMarkerController.getPickupIconHeight() : 0;
    }

    public WalkingDirectionsController getWalkingDirectionsController() {
        return walkingDirectionsController;
    }


    //------------- Is --------------//


    public boolean isLatLngInServiceArea(LatLng latLng) {
        return servicePolygonController.isInServiceArea(latLng);
    }

    public boolean isServiceAreaEnabled() {
        return servicePolygonController.isCameraInServiceArea();
    }

    private boolean isPolygonInServiceArea(GeoPoint point) {
        return servicePolygonController.isInServiceArea(GeoUtils.polygonPointToLatLng(point));
    }

    public boolean isFarFromPickup() {
        // Measures in meters, via SphericalUtil, from the camera controller's stored location to
        // its camera target. 30 m or more counts as far, so 29.9 m gives false and 30 m gives
        // true.
        Location pickupTarget = vanController.getLocation();

        double distance = SphericalUtil.computeDistanceBetween(
                GeoUtils.locationToLatLng(pickupTarget), vanController.getCameraTarget());

        return distance >= 30;
    }

    public boolean isRouteShown() {
        return vanController.isStartPositionSet();
    }

    public boolean isPickupVisible() {
        return vanController.isMovedByUser();
    }


    //------------- Show --------------//

    public void showPolygons() {
        rideMarkerController.removeProposalPickupMarker();
    }

    public void hidePolygons() {
        rideMarkerController.removeSecondaryMarker();
    }

    public void showPickupInfoWindow() {
        rideMarkerController.showPickupInfoWindow(false);
    }

    public void showPickupMarker() {
        rideMarkerController.showPickupMarker();
    }

    public void hideServiceAreas() {
        servicePolygonController.reset();
    }

    public void refreshServicePolygons() {
        if (servicePolygonController != null) servicePolygonController.showPolygons();
    }

    public void hideServiceAreaOverlay() {
        if (servicePolygonController != null) servicePolygonController.hidePolygons();
    }

    //------------- Misc --------------//

    public void updateCurrentLocation() {
        // The check runs when the last location arrives, not during this call. A null fix leaves
        // the button unchanged.
        LocationHelper.getInstance().fetchLastLocation((LocationHelper.AndroidLocationConsumer) this::updateCenteringButtonVisibility);
    }

    public void hideCenteringButton() {
        // Only stops the pulse animation; the button's visibility stays as it is.
        if (currentLocationButton != null) currentLocationButton.stopPulsing();
    }

    public void setShownArea(ServicePolygonController.ShownArea shownArea) {
        servicePolygonController.setShownArea(shownArea);
    }

    public void setServiceAreaVisible(boolean visible) {
        servicePolygonController.updateDimming(visible);
    }

    public void setDestination(@NonNull LatLng latLng) {
        // Animates the camera to the point; no marker is placed.
        vanController.animateCameraTo(latLng);
    }


    public void moveCameraTo(LatLng latLng, String message, boolean useNoAnimation, float newBearing, CameraCallback callback) {
        vanController.centerOnLocation(latLng, message, useNoAnimation, newBearing, callback);
    }

    public void setZoomLevel(int mapPadding) {
        vanController.setMapPadding(mapPadding);
    }

    public void setRiderLocation(Location location) {
        vanController.setLocation(location);
    }

    @SuppressLint("MissingPermission")
    @RequiresPermission(anyOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
    public void setMyLocationEnabled(boolean visible) {
        // The annotation silences the lint check; callers must already hold a location permission,
        // as @RequiresPermission states.
        LOGGER.debug("Change my location dot visibility = " + visible);
        if (map != null) {
            map.setMyLocationEnabled(visible);
        }
    }



    @Override
    public void onMapTouch(MotionEvent event) {
        // Only ACTION_DOWN and ACTION_UP matter; every other action falls through the switch
        // untouched.
        if (event == null) {
            return;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                LOGGER.debug("USER INTERACTION WITH MAP: ACTION_DOWN");
                if (map != null) {
                    // Records where the camera was when the finger went down.
                    lastCameraTarget = map.getCameraPosition().target;
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                LOGGER.debug("USER INTERACTION WITH MAP: ACTION_UP");
                if (lastCameraTarget != null && map != null) {
                    // Distance in meters between the camera targets at finger-up and finger-down.
                    // For example, a drag of 150 m stops tracking, while 80 m leaves tracking on
                    // and keeps the recorded target until the next ACTION_DOWN replaces it.
                    double distance = SphericalUtil.computeDistanceBetween(map.getCameraPosition().target, lastCameraTarget);
                    if (distance > 100) {

                        // We are finished moving the map, now stop the tracking and clear the last target until the next touch
                        LOGGER.debug("USER INTERACTION WITH MAP: ACTION_UP. Stopping tracking van/user location");
                        lastCameraTarget = null;

                        LOGGER.debug("LOC_TRACKING: stopLocationTracking() 2");
                        stopTracking();

                    }
                }

            }
            break;
        }
    }

    public void onRideEvent(@NonNull CameraMoveListener listener) {
        // Registers the listener on the camera controller. Nothing on this controller changes.
        vanController.addCameraListener(listener);
    }

    @Override
    public void onRideStatusChanged(@NonNull Bearing bearing, @Nullable LatLng dropoff, @Nullable LatLng venue) {
        // Reached once startVanTracking has made this controller the marker listener. Tracking
        // stops before the event is forwarded to the external listener, if one is set.
        stopTracking();
        if (mapEventListener != null) mapEventListener.onRideStatusChanged(bearing, dropoff, venue);
    }

    @SuppressLint("CheckResult")
    public void onCenteringButtonTypeChanged(BookRideFlowController.ButtonType buttonType) {
        // Hiding happens only when the button exists. With a null button, ACCEPTING_PROPOSAL falls
        // through to the location fetch, and updateCenteringButtonForLocation then returns early.
        if (BookRideFlowController.ButtonType.ACCEPTING_PROPOSAL.equals(buttonType) && currentLocationButton != null)  {
            // When accepting a proposal, hide the button
            currentLocationButton.setVisibility(View.GONE);
            return;
        }

        // The button update waits for the last known location, which may be null, and continues in
        // fetchLocationForButton.
        LocationHelper.getInstance()
                .fetchLastLocation((LocationHelper.AndroidLocationConsumer) (location) -> { fetchLocationForButton(buttonType, location); });
    }

//-------------------- Internal --------------------//

    protected void showLocationSettingsPrompt() {
        // Two-button dialog: the confirm button opens the system location settings, and the cancel
        // button has no handler.
        DialogUtils.showDialogWithButtons(activity,
                getResources().getString(R.string.please_enable_location),
                getResources().getString(R.string.open_location_settings),
                this::openLocationSettings,
                getResources().getString(R.string.cancel),
                null,
                false);
    }

    private void openLocationSettings(DialogInterface dialogInterface, int which) {
        // Opens the system screen where location services can be turned on.
        Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(callGPSSettingIntent);
    }



    private void showPickupAndRiderLocation(Marker pu, Location currLocation) {
        LOGGER.debug("TRACKING_WAIT_FOR_RIDE: showPickupAndCurrentLocationInWaitForRide show rider + pickup, currentLoc = " + currLocation + ", pu = " + getPickupMarker());
        // With a pickup position, both pickup and rider are framed, and current-location tracking
        // starts so later fixes reframe them. Without a pickup, the camera only centers on the
        // rider when a fix exists. With neither, nothing moves.
        if (pu != null && pu.getPosition() != null) {
            vanController.showMyLocationAndPickup(pu.getPosition(), currLocation, getPickupPaddingPx(), getRideMarkerController().getPickupIconWidth());
            startCurrentLocationTracking();
        }
        else {
            if (currLocation != null)
                centerOnLocation(currLocation);
        }
    }

    private void centerOnPickupAndCurrentLocation() {
        // The button switches to CAR, so the next onCenteringButtonClick takes the van branch; the
        // stored zoom mode records this LOCATION click.
        currentLocationButton.setButtonType(CenteringButtonType.CAR);
        zoomTrackingRepository.setZoomMode(CenteringButtonType.LOCATION.name());

        final Marker pu = getPickupMarker();
        // If the pickup is far from the rider, or location services are off, only the pickup is
        // shown and tracking stops. Otherwise the last fix is fetched asynchronously and both are
        // framed.
        if (pu != null && (vanController.isFarFromCurrentLocation(pu.getPosition()) || !LocationUtils.isLocationServicesEnabled(activity))) {
            LOGGER.debug("TRACKING_WAIT_FOR_RIDE: showPickupAndCurrentLocationInWaitForRide (location far)");
            stopTracking();
            centerOnLatLng(pu.getPosition());
            return;
        }

        LocationHelper.getInstance()
                .fetchLastLocation((LocationHelper.AndroidLocationConsumer) currLocation ->
                        showPickupAndRiderLocation(pu, currLocation)
                );
    }

    public void showPickupAndVanInWaitForRide(boolean includeCurrentLocation) {
        LOGGER.debug("TRACKING_WAIT_FOR_RIDE: showPickupAndVanInWaitForRide, includeCurrentLocation = " + includeCurrentLocation + ", pu = " + getPickupMarker() + ", van = " + getVanMarker());
        // The reverse of centerOnPickupAndCurrentLocation: the stored mode becomes CAR and the
        // button switches back to LOCATION.
        zoomTrackingRepository.setZoomMode(CenteringButtonType.CAR.name());
        currentLocationButton.setButtonType(CenteringButtonType.LOCATION);
        // Needs both van and pickup markers. If either is missing, only the mode and button type
        // change, and van tracking does not start.
        if (getVanMarker() != null && getPickupMarker() != null) {
            // Frames van and pickup with the camera controller's current padding, optionally
            // including the rider's location.
            vanController.showVanAndLocationWithOffset(getVanMarker().getPosition(), getPickupMarker().getPosition(), includeCurrentLocation, vanController.getMapPadding(), false, getPickupPaddingPx());
            startVanTracking();
        }
    }

    public void centerOnInRideCar() {
        // Works only in MapActivity. Each click with a van marker switches the button type: from
        // any type but CAR_DROPOFF it zooms to the van and sets CAR_DROPOFF; from CAR_DROPOFF, if
        // a dropoff marker exists, it frames van and dropoff and sets CURRENT_CAR_LOCATION. With
        // CAR_DROPOFF and no dropoff marker, nothing moves.
        if (activity != null && activity instanceof MapActivity) {

            rideModeActive=false;

            if (getVanMarker() != null) {
                inRideButton.setVisibility(View.VISIBLE);
                if (!inRideButton.getButtonType().equals(InRideButtonType.CAR_DROPOFF)) {
                    LOGGER.debug("IN_RIDE, center on car, type = " + inRideButton.getButtonType().name());
                    inRideButton.setButtonType(InRideButtonType.CAR_DROPOFF);

                    //Zoom to the car pin
                    vanController.showVanLocation(getVanMarker().getPosition());

                    trackZoomClick("mylocation", "in-ride");

                    return;
                }
                else if (getDropoffMarker() != null) {

                    //Zoom to the car pin and the dropoff pin
                    LOGGER.debug("IN_RIDE, center on car-dropoff, type = " + inRideButton.getButtonType().name());
                    inRideButton.setButtonType(InRideButtonType.CURRENT_CAR_LOCATION);
                    vanController.showVanAndLocation(getVanMarker().getPosition(), getDropoffMarker().getPosition(), true);
                    trackZoomClick("routelocation", "in-ride");
                    return;
                }
            }
            else {
                // Without a van marker the button is hidden whatever its type.
                inRideButton.setVisibility(View.GONE);
                if (inRideButton.getButtonType().equals(InRideButtonType.CAR_DROPOFF)) {
                    return;
                }
            }
        }
    }




    public void setInRideButton(@NonNull LocationButtonView button) {
        inRideButton = button;

        // Starts hidden; centerOnInRideCar shows it once a van marker exists.
        inRideButton.setVisibility(View.GONE);

        inRideButton.setOnClickListener(new ButtonClickListener() {
            @Override
            public void onButtonClick(View v) {
                if (activity != null) {

                    ActivityUtil.scheduleOnMainThread(() -> {
                            }
                            , 1000);

                    // The centering runs right away on the click thread.
                    GoogleMapController.this.centerOnInRideCar();
                }
            }
        });
    }




    public void centerOnLocation(@NonNull Location location) {

        // Null is still checked here, so a null location is ignored.
        if (location != null) {
            vanController.moveCameraToLocation(location);
        }
    }

    public void setMapEventListener(MarkerEventListener markerEventListener) {
        // This listener also goes to rideMarkerController. startVanTracking later replaces it
        // there with this controller, which forwards onRideStatusChanged back to it.
        mapEventListener = markerEventListener;
        if (rideMarkerController != null) {
            rideMarkerController.setMarkerListener(mapEventListener);
        }
    }

    public void setPickupLocation(@NonNull LatLng latLng) {
        vanController.setPickupLocation(latLng);
    }

    public void centerOnLatLng(@NonNull LatLng latLng) {
        // Centering goes through the camera controller's current-location button handler, using
        // this point.
        vanController.onCurrentLocationButtonClick(latLng);
    }

    public void setPickupTarget(final LatLng latLng) {
        rideMarkerController.setPickupTargetMarker(latLng);
    }

    public void setDropoffTarget(final LatLng latLng) {
        rideMarkerController.setWalkingStartMarker(latLng);
    }

    public void setAddressType(@NonNull AddressType addressType) {
        // Shows the favorite markers for this address type, passing null as the second argument.
        rideMarkerController.showFavoriteMarkersForType(addressType, null);
    }

    public void setAddressTypeAnimated(@NonNull AddressType addressType, boolean autoZoom) {
        rideMarkerController.showFavoriteMarkers(addressType, null, autoZoom);
    }

    public void setCameraTargetListener() {
        // The marker controller gets isPolygonInServiceArea, which converts each GeoPoint to a
        // LatLng and tests it against the service polygons.
        rideMarkerController.refreshMarkers(this::isPolygonInServiceArea);
    }

    public void stopLocationTracking() {
        // Hides the pickup info window, then clears both tracking modes and the my-location
        // listener.
        rideMarkerController.hidePickupInfoWindow();
        LOGGER.debug("LOC_TRACKING: stopLocationTracking() 1");
        stopTracking();
    }

    public void setRouteVisible(boolean visible) {
        rideMarkerController.setRouteVisible(visible);
    }

    public void requestWalkingDirections(
            WalkingDirectionsController.WalkingRouteDrawer.RouteDrawCallback routeCallback,
            LatLngProvider latLngProvider
    ) {
        // The walking-directions controller calls these back: a start point places the destination
        // marker at the provider's LatLng, read when the callback fires; a non-null dropoff places
        // the walking start marker; a cleared selection removes it; a reset removes the
        // destination marker.
        walkingDirectionsController.bindCallbacks(
                routeCallback, new RouteActionCallbacks() {
            @Override
            public void onStartPointSet() {
                setCameraTarget(latLngProvider.getLatLng());
            }

            @Override
            public void onDropoffSet(@Nullable LatLng latLng) {
                if (latLng != null) setDropoffTarget(latLng);
            }

            @Override
            public void onSelectionCleared() {
                clearSelectedPoint();
            }

            @Override
            public void onRideMarkersReset() {
                resetRideMarkers();
            }
        }
        );
    }

    public void setWalkingDirectionsMode(RouteData data) {
        walkingDirectionsController.drawPickupRoute(data);
    }


    public void setWalkingDirections(RouteData routeData, WalkingRoutesManager walkingRoutesManager) {
        // Whether the manager is enabled is read once and passed with the route data.
        walkingDirectionsController.drawDropoffRoute(
                routeData, walkingRoutesManager.isEnabled()
        );
    }

    private void startVanTracking() {
        LOGGER.debug("LOC_TRACKING: startVanTracking() 4");

        // Stopping first removes any my-location listener, so van tracking and current-location
        // tracking never run together.
        stopTracking();

        vanTrackingActive = true;
        LOGGER.debug("LOC_TRACKING: startVanTracking()");
        // This controller becomes the marker listener in place of the one from
        // setMapEventListener; onRideStatusChanged still forwards events to that one.
        rideMarkerController.setMarkerListener(this);
    }

    public void startCurrentLocationTracking() {
        LOGGER.debug("LOC_TRACKING: stopLocationTracking() 5");
        // Clears any earlier mode first. Without a map the listener cannot be set and both flags
        // stay false.
        stopTracking();
        if (map != null) {
            LOGGER.debug("LOC_TRACKING: startCurrentLocationTracking()");

            currentLocationTracking = true;
            map.setOnMyLocationChangeListener(this::onMyLocationChanged);
        }

    }

    private void onMyLocationChanged(Location location) {
        LOGGER.debug("LOC_TRACKING: onMyLocationChange");

        // Reframes on the first fix, or when the rider has moved more than 10 m from the last
        // reframe. For example, an 8 m move is ignored and a 12 m move reframes. lastLocation is
        // only updated when a pickup marker exists, so until then every fix tries again.
        if (lastLocation == null || (lastLocation != null && location.distanceTo(lastLocation) > 10)) {
            final Marker pickupMarker = getPickupMarker();
            if (pickupMarker != null) {
                vanController.showMyLocationAndPickup(pickupMarker.getPosition(), location, getPickupPaddingPx(), getRideMarkerController().getPickupIconWidth());
                lastLocation = location;
            }
        }
    }

    public void onRideDetailsUpdated(HeartbeatInfo heartbeatInfo, boolean okayToShowDotOnMap) {

        RideDetails rideDetails = heartbeatInfo.getRideDetails();
        // A missing RideDetails counts as not accepted.
        this.rideAccepted = rideDetails != null && (rideDetails.getRideStatus() == RideStatus.ACCEPTED);

        InterModalData interModalData = heartbeatInfo.getInterModalData();
        // A proposal counts only when both ride details and intermodal data are present and the
        // data carries a proposal UUID.
        this.proposalPresent = rideDetails != null
                && interModalData != null
                && interModalData.getProposalUUID() != null;

        // The flags are set before the marker controller handles the heartbeat, so getPickupMarker
        // calls made during that handling already use them.
        rideMarkerController.handleRideStatus(
                heartbeatInfo,
                okayToShowDotOnMap
        );

    }

    public void onRideError(Throwable t) {
        if (rideMarkerController != null) rideMarkerController.onRoutingError(t);
    }

    public void onCenteringButtonClick() {
        // A LOCATION button frames pickup and rider; any other type frames pickup and van, if the
        // camera controller exists.
        if (currentLocationButton.getButtonType().equals(CenteringButtonType.LOCATION)) {
            LOGGER.debug("TRACKING_WAIT_FOR_RIDE, Click: Center on PU + Current Location");

            // In this branch the button stays visible only while a van marker exists; either way
            // its pulse stops.
            if (getVanMarker() != null) {
                //Show the location button if the van is shown
                currentLocationButton.setVisibility(View.VISIBLE);
                currentLocationButton.stopPulsing();

            } else {
                //Hide the location button if the van isnt shown
                currentLocationButton.setVisibility(View.GONE);
                currentLocationButton.stopPulsing();
            }

            if (activity instanceof MapActivity) {
                LocationSelectionState type = ((MapActivity) activity).getLocationSelectionState();
                String zoomRideState = (type == LocationSelectionState.PICKUP) ? "set_pu" : "set_do";
                String waitForRide = "wfr";
                // A stored ride id reports the screen as "wfr" in place of the pickup or dropoff
                // selection step.
                boolean isRideAccepted = rideRepository.getRideId().isPresent();

                trackZoomClick("mylocation",  isRideAccepted ? waitForRide : zoomRideState);
            }

            waitingForRide = false;
            centerOnPickupAndCurrentLocation();
        }
        else if (vanController != null) {
            LOGGER.debug("TRACKING_WAIT_FOR_RIDE, Click: Center on PU + Van");
            waitingForRide = false;

            // Despite its name, this is true when a pickup exists and is not far from the rider,
            // and it is passed as includeCurrentLocation. So the rider's location joins the frame
            // only when close to the pickup.
            boolean farFromVan = (getPickupMarker() != null && !vanController.isFarFromCurrentLocation(getPickupMarker().getPosition()));
            trackZoomClick("carlocation", "wfr");

            showPickupAndVanInWaitForRide(farFromVan);
        }
    }


    //------------- MISC --------------//

    public void stopTracking() {

        // Can be called repeatedly; it clears both mode flags and removes the my-location listener
        // if a map exists.
        vanTrackingActive = false;
        currentLocationTracking = false;

        if (map != null) {
            map.setOnMyLocationChangeListener(null);
        }
    }

    private void onCenteringButtonResult(final BookRideFlowController.ButtonType buttonType, final Optional<Location> optionalLocation) throws Exception {
        updateCenteringButtonForLocation(buttonType, optionalLocation);
    }


    private void fetchLocationForButton(final BookRideFlowController.ButtonType buttonType, final Location location) {
        // Wraps the possibly null location in an Optional and emits it from a new thread. It is
        // observed on the Android main thread because the button's views are changed there. Errors
        // are only logged.
        io.reactivex.Observable.<Optional<Location>>create((emitter) -> emitter.onNext(Optional.ofNullable(location)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> onCenteringButtonResult(buttonType, value), throwable -> LOGGER.debug(throwable.getMessage()));
    }

    private void updateCenteringButtonForLocation(final BookRideFlowController.ButtonType buttonType, final Optional<Location> optionalLocation) {
        // In order: a hidden button with a van shown and location services off becomes CAR; a CAR
        // button is shown without pulsing and nothing else is checked; otherwise visibility
        // depends on distance from the camera target and pulsing on the visible bounds.
        if (currentLocationButton == null) return;

        //If the button visibility is currently GONE due to being hidden and the van is showing
        //Set the button to CAR if the location is disabled
        if (currentLocationButton.getVisibility() == View.GONE) {
            if (getVanMarker() != null && !LocationUtils.isLocationServicesEnabled(ViaRiderApplication.getInstance())) {
                currentLocationButton.setButtonType(CenteringButtonType.CAR);
            }
        }

        //Show the car icon if we are currently on the car icon, and exit
        if (currentLocationButton.getButtonType().equals(CenteringButtonType.CAR)) {
            currentLocationButton.stopPulsing();
            currentLocationButton.setVisibility(View.VISIBLE);
            return;
        }

        if (map == null) return;

        LatLng cameraTarget = getCameraTarget();
        Location cameraTargetLocation = new Location("");
        cameraTargetLocation.setLatitude(cameraTarget.latitude);
        cameraTargetLocation.setLongitude(cameraTarget.longitude);

        // Starts at 5 so that, with no location, the "distance < 5f" test fails and a missing
        // location never hides the button.
        float distance = 5f;
        if (optionalLocation.isPresent()) {
            distance = optionalLocation.get().distanceTo(cameraTargetLocation);
        }

        LOGGER.debug("CHECK_CURRENT_LOCATION, currLocation = " + optionalLocation + ", cameraTarget = " + cameraTarget + ", distance = " + distance);

        // For example, a fix 3 m from the camera target with no van hides the button and resets
        // its scale; at 20 m a hidden button is shown again.
        if (distance < 5f && getVanMarker() == null) {
            currentLocationButton.setScaleX(1f);
            currentLocationButton.setScaleY(1f);
            currentLocationButton.setVisibility(View.GONE);
            currentLocationButton.stopPulsing();
        } else if (currentLocationButton.getVisibility() == View.GONE) {
            currentLocationButton.setVisibility(View.VISIBLE);
        }
        LatLngBounds bounds = getVisibleBounds();

        // The button pulses only when the location is known, the button is not for the dropoff,
        // and the location is outside the visible map.
        if ((optionalLocation.isPresent() && buttonType != BookRideFlowController.ButtonType.DROPOFF) && !bounds.contains(new LatLng(optionalLocation.get().getLatitude(), optionalLocation.get().getLongitude())))
            currentLocationButton.startPulsing();
        else {
            // Stop pulsing if the current location is within the bounds, unknown, or the button is for the dropoff
            currentLocationButton.stopPulsing();
        }
    }

    private void updateCenteringButtonVisibility(final Location currLocation) {
        // Same checks as updateCenteringButtonForLocation, without the van and button-type rules.
        // A missing button, map or fix leaves the button unchanged.
        if (currentLocationButton == null || map == null || currLocation == null) return;

        LatLng cameraTarget = getCameraTarget();
        Location cameraTargetLocation = new Location("");
        cameraTargetLocation.setLatitude(cameraTarget.latitude);
        cameraTargetLocation.setLongitude(cameraTarget.longitude);

        float distance = currLocation.distanceTo(cameraTargetLocation);

        // Under 5 m from the camera target, the rider is treated as centered and the button is
        // hidden.
        if (distance < 5f) {
            currentLocationButton.setScaleX(1f);
            currentLocationButton.setScaleY(1f);
            currentLocationButton.setVisibility(View.GONE);
            currentLocationButton.stopPulsing();
        } else if (currentLocationButton.getVisibility() == View.GONE) {
            currentLocationButton.setVisibility(View.VISIBLE);
        }
        LatLngBounds bounds = getVisibleBounds();
        if (!bounds.contains(new LatLng(currLocation.getLatitude(), currLocation.getLongitude())))
            currentLocationButton.startPulsing();
        else {
            // Stop pulsing if the current location is within the bounds
            currentLocationButton.stopPulsing();
        }

    }

    /**
     * Needs a non-null map; both callers check this first.
     */
    public LatLngBounds getVisibleBounds() {
        LatLngBounds latLngBounds;
        try {
            latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
        } catch (IllegalArgumentException e) {
            // Fall back to bounds around (0, 0) when the visible region is invalid
            LatLng zeroLatLng = new LatLng(0, 0);
            // These fallback bounds hold only (0, 0), so the callers find nearly every location
            // outside them, and the button pulses.
            latLngBounds = LatLngBounds.builder().include(zeroLatLng).build();
        }
        return latLngBounds;
    }

    /**
     * Attaches the map view once the screen has it; the controller may be built before (from
     * onMapReady, without a view). The camera controller gets it too, for its marker checks.
     */
    public void setMapView(@Nullable CustomMapView mapView) {
        this.mapView = mapView;
        if (vanController != null) {
            // The field is written directly; a null view is passed on as well.
            vanController.mapView = mapView;
        }
    }

    /**
     * The rider's last known location, or null before the first fix.
     */
    @Nullable
    public LatLng getCurrentLatLng() {
        Location location = LocationHelper.getInstance().getLastLocation2();
        return location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
    }

    /**
     * A map that is not interactive ignores scroll and zoom gestures, e.g. until its controllers
     * are ready; making it interactive again reapplies the usual ui settings.
     */
    public void setInteractive(boolean interactive) {
        if (map == null) {
            return;
        }
        if (interactive) {
            // Re-enabling restores scroll gestures only while voice over is off, because
            // configureMapUiSettings applies that rule.
            configureMapUiSettings();
        } else {
            UiSettings mapUiSettings = map.getUiSettings();
            mapUiSettings.setScrollGesturesEnabled(false);
            mapUiSettings.setZoomGesturesEnabled(false);
        }
    }

    /**
     * Configures the google map ui settings
     * <br>
     */
    public void configureMapUiSettings() {
        if (map != null) {
            // Read on every call, so calling this again picks up a change in the voice over
            // setting.
            boolean isVoiceOverEnabled = AccessibilityUtils.isVoiceOverEnabled();

            UiSettings mapUiSettings = map.getUiSettings();
            mapUiSettings.setCompassEnabled(true);
            mapUiSettings.setZoomControlsEnabled(false);

            mapUiSettings.setRotateGesturesEnabled(false);

            // The built-in my-location button stays off; centering on the rider uses the
            // CurrentLocationButton set up in setCurrentLocationButton.
            mapUiSettings.setMyLocationButtonEnabled(false);

            mapUiSettings.setTiltGesturesEnabled(false);

            mapUiSettings.setZoomGesturesEnabled(true);

            // scrolling is disabled while voice over is enabled
            mapUiSettings.setScrollGesturesEnabled(!(isVoiceOverEnabled));

            mapUiSettings.setMapToolbarEnabled(false);
        } else {
            LOGGER.debug("BOOK_FLOW, mGoogleMap == null");
        }
    }

    /**
     * Supplies the walking start point when the RouteActionCallbacks fire, not when
     * requestWalkingDirections binds them.
     */
    public interface LatLngProvider {
        LatLng getLatLng();
    }

    public void setRideVisualizationController(RideVisualizationController rideVisualizationController) {
        // Optional; without it trackZoomClick leaves out the two route-shown properties.
        this.rideVisualizationController = rideVisualizationController;
    }

    public void trackZoomClick(@NonNull String zoomMode,@NonNull String rideState) {
        // For example, trackZoomClick("carlocation", "wfr") with no stored ride id and no
        // visualization controller sends only zoom_mode and ride_screen; a stored id adds ride_id,
        // and a visualization controller adds "Yes"/"No" route flags.
        Map<String, String> props = new HashMap<>();
        props.put("zoom_mode", zoomMode);
        props.put("ride_screen", rideState);
        if(rideRepository != null && rideRepository.getRideId().isPresent()) {
            props.put("ride_id", String.valueOf(rideRepository.getRideId().orElse(null)));
        }
        if(rideVisualizationController != null){
            props.put("is_route_shown", rideVisualizationController.isRoutePoly() ? "Yes" : "No");
            props.put("is_route_tasks_shown", rideVisualizationController.isSingularMarker() ? "Yes" : "No");
        }
        trackEvent("zoom_click", EventType.Other, props);
    }


}
