/*
 * Drives the Google Map camera for the rider map screens. It binds the map's marker-click and
 * camera-move callbacks, and forwards camera moves and stops to the GoogleMapControllerListener,
 * to registered CameraMoveListeners and to the app event bus. It also animates the camera to
 * markers, locations, pickup and van bounds, or point sets. Shared flags link these steps:
 * locationButtonPressed feeds movedByUser at the next move start, ignoreCameraIdle skips one
 * position-changed report, and animating keeps bounds animations from overlapping. Zoom is
 * published through a BehaviorSubject exposed as an Observable and as LiveData, and setMap must be
 * called when the map instance changes so the listeners are rebound.
 */
package via.rider.controllers.googlemap;

import android.app.Activity;
import android.content.res.Configuration;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LiveDataReactiveStreams;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;

import hinwech.neumunster.R;

import io.reactivex.BackpressureStrategy;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import via.rider.ViaRiderApplication;
import via.rider.activities.MapActivity;
import via.rider.components.components.CustomMapView;
import via.rider.eventbus.event.CameraStateEvent;
import via.rider.eventbus.event.CameraChangedEvent;
import via.rider.eventbus.event.CurrentLocationCenteredEvent;
import via.rider.eventbus.event.CameraStopEvent;
import via.rider.eventbus.event.CameraAnimateEvent;
import via.rider.features.city.CityManager;
import via.rider.features.city.CityManagerProvider;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.LocationUtils;
import via.rider.interfaces.CameraCallback;
import via.rider.interfaces.CameraMoveListener;
import via.rider.interfaces.controller.GoogleMapControllerListener;
import via.rider.managers.ConfigManager;
import via.rider.model.MapZoomChange;
import via.rider.repository.FavoriteMarkersDataRepository;
import via.rider.repository.PoiDataRepository;
import via.rider.statemachine.TripStateMachine;
import via.rider.statemachine.events.map.ClickMapMarkerEvent;
import via.rider.statemachine.payload.MapMarkerType;
import via.rider.statemachine.payload.MarkerClickPayload;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.idle.poi.DestinationPoiMarkerSelectedState;
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState;
import via.rider.statemachine.states.interfaces.IdlePublicTransportationTimetableInterface;
import via.rider.util.GeoUtils;
import via.statemachine.Event;
import via.statemachine.State;
import via.statemachine.StateMachine;

public class MapCameraController extends BaseMapController {

    protected static final ViaLogger LOGGER2 = ViaLogger.getLogger(MapCameraController.class);

    protected CustomMapView mapView = null;

    /**
     * Keyed by the listener's class name and created lazily in addCameraListener, so it stays null
     * until the first add; the notify methods check for that.
     */
    private ConcurrentHashMap<String, CameraMoveListener> cameraListeners;

    protected Location location;
    protected CameraPosition cameraPosition;

    /**
     * Holds the latest zoom. The observable drops nulls and repeats, so the values 15.0, 15.0,
     * 16.2 emit only 15.0 and 16.2.
     */
    private io.reactivex.subjects.BehaviorSubject<Float> zoomSubject = io.reactivex.subjects.BehaviorSubject.create();
    public io.reactivex.Observable<Float> zoomObservable = zoomSubject
            .filter(zoom -> zoom != null)
            .distinctUntilChanged();
    /**
     * Bridged through a Flowable with LATEST backpressure, so a slow observer only sees the newest
     * zoom.
     */
    public LiveData<Float> zoomLiveData = LiveDataReactiveStreams.fromPublisher(zoomObservable.toFlowable(BackpressureStrategy.LATEST));

    /**
     * True while an animation started by animateToBounds or showMyLocationAndPickup runs; both
     * skip a new animation while it is set, and their callbacks clear it.
     */
    private boolean animating;

    /**
     * Makes onMapLoaded frame the map only once per map instance; setMap clears it.
     */
    private boolean mapLoadHandled;

    /**
     * Added to the padding in showMyLocationAndPickup and passed as the vertical padding by
     * showVanAndLocation.
     */
    private int mapPadding = 0;

    /**
     * Last zoom band reported to the controller. Starting at NONE means the first camera move
     * always reports a band.
     */
    private MapZoomChange zoomChange = MapZoomChange.NONE;

    /**
     * When true, the next camera idle or cancel skips controller.onCameraPositionChanged and
     * clears the flag again.
     */
    private boolean ignoreCameraIdle = false;

    private boolean movedByUser = false;

    /**
     * Set before the location-button animation so that the move start it causes counts as a user
     * move; consumed at that next move start.
     */
    private boolean locationButtonPressed = false;

    private boolean startPositionSet = false;

    private GoogleMapControllerListener controller;

    /**
     * Listener instances are kept in fields so bindMapListeners can attach the same ones to a
     * replacement map.
     */
    private GoogleMap.OnMarkerClickListener markerClickListener = marker -> onMarkerClick(marker);

    private GoogleMap.OnCameraMoveCanceledListener cameraMoveCanceledListener = () -> onCameraMoveCanceled();

    private GoogleMap.OnCameraIdleListener cameraIdleListener = () -> onCameraIdle();

    private GoogleMap.OnCameraMoveListener cameraMoveListener = () -> onCameraMove();

    private GoogleMap.OnCameraMoveStartedListener cameraMoveStartedListener = reason -> onCameraMoveReason(reason);

    protected CityManager cityProvider = CityManagerProvider.get();

    /**
     * Binds the map listeners immediately, so the map passed here must already exist.
     */
    public MapCameraController(Activity activity, GoogleMap map, GoogleMapControllerListener controller, CustomMapView mapView) {
        super(activity, map);
        this.controller = controller;
        this.mapView = mapView;
        bindMapListeners();
    }

    // Lets the marker camera callback set the ignore-next-camera-idle flag.
    static void setAnimating(MapCameraController mapCameraController, boolean ignoreCameraIdle) {
        mapCameraController.ignoreCameraIdle = ignoreCameraIdle;
    }

    // Lets the marker camera callback publish a camera change.
    static void notifyCameraChange(MapCameraController mapCameraController, boolean isAnimatingCamera, String cameraListenerTag) {
        mapCameraController.publishCameraChange(isAnimatingCamera, cameraListenerTag);
    }

    /**
     * Replaces any listeners already set on the map and caps the maximum zoom from config; runs
     * from the constructor and again from setMap.
     */
    private void bindMapListeners() {
        map.setOnMarkerClickListener(markerClickListener);
        map.setOnCameraMoveCanceledListener(cameraMoveCanceledListener);
        map.setOnCameraIdleListener(cameraIdleListener);
        map.setOnCameraMoveListener(cameraMoveListener);
        map.setOnCameraMoveStartedListener(cameraMoveStartedListener);
        map.setMaxZoomPreference(ConfigManager.LocationConfigs.getMapZoomLimit());
        LOGGER2.debug("MapCameraController init");
    }

    /**
     * Custom markers are handed to mapView. In IdleState, merged POI, POI and favorite markers
     * dispatch a ClickMapMarkerEvent and stop there, with no camera animation. Every other click
     * posts the bus events and, unless the marker is a text POI, animates to the marker at zoom
     * 17. Every path returns true, which tells Google Maps the click is consumed, so its default
     * info-window and centering behaviour does not run.
     */
    private boolean onMarkerClick(Marker marker) {
        if (mapView.isCustomMarker(marker)) {
            StateMachine stateMachine = TripStateMachine.getInstance();
            State previousState = stateMachine.getPreviousDifferentState();
            if (previousState instanceof IdlePublicTransportationTimetableInterface ||
                previousState instanceof DestinationPoiMarkerSelectedState
                || (previousState instanceof OriginPoiMarkerSelectedState)) {

            } else {
                // The previous different state is saved under this key unless it is a timetable
                // state or one of the two POI-selected states.
                stateMachine.savePreviousState("via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MAP_MARKER_SAVED_STATE_KEY", previousState);
            }
            mapView.onMarkerClick(marker);
        } else {
            if (TripStateMachine.getInstance().getState() instanceof IdleState) {
                PoiDataRepository poiManager = PoiDataRepository.INSTANCE;
                // The merged check runs before the single-POI check, so a position matching both
                // is reported as MERGED_POI.
                if (poiManager.isInMergedMarkersLocation(marker.getPosition())) {
                    TripStateMachine.getInstance().dispatch(new Event.Builder(ClickMapMarkerEvent.class).setPayload(new MarkerClickPayload(
                                                                MapMarkerType.MERGED_POI, marker,
                                                                poiManager.getPoiEntity(marker.getPosition()))));
                    return true;
                } else if (poiManager.isMarkerPoi(marker.getPosition())) {
                    TripStateMachine.getInstance().dispatch(new Event.Builder(ClickMapMarkerEvent.class).setPayload(new MarkerClickPayload(
                                                                      MapMarkerType.POI, marker,
                                                                      poiManager.getPoiEntity(marker.getPosition()))));
                    return true;
                } else if (FavoriteMarkersDataRepository.INSTANCE.isMarkerFavorite(marker.getPosition()) &&
                           FavoriteMarkersDataRepository.INSTANCE.getFavoriteByMaker(marker) != null) {
                    TripStateMachine.getInstance().dispatch(new Event.Builder(ClickMapMarkerEvent.class).setPayload(new MarkerClickPayload(
                                                                            MapMarkerType.FAVORITE, marker, null)));
                    return true;
                }
            }
        }
        // Reached for custom markers and for idle clicks that matched no POI or favorite.
        registerWithBus(CameraStateEvent.MARKER_CLICKED);
        registerWithBus(CameraStateEvent.CHANGE_STARTED);
        if (!PoiDataRepository.INSTANCE.isMarkerTextPoi(marker.getPosition())) {
            LOGGER2.debug("animateCamera for marker position");
            map.animateCamera(
                    CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(marker.getPosition())
                            .zoom(17f).build()),
                    new MarkerCameraCallback(this, marker));
        }
        return true;
    }


    /**
     * A move counts as the user's when it comes from a gesture or follows a location-button press.
     * The press flag is cleared every time: after a press, the next API-driven move gives true,
     * and the one after that gives false.
     */
    private void onCameraMoveReason(int reason) {
        movedByUser = (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE || locationButtonPressed);
        locationButtonPressed = false;
        LOGGER2.debug("GEOCODER_CHECK, mMovedByUser = " + movedByUser + ", reason = " + reason);
        notifyCameraMoveStarted(reason);
    }

    private void onMapLoaded(LatLng point, Location location, int horizontalPadding, int verticalPadding) {
        // Only a MapActivity host reframes on map load, and only the first time per map.
        if (activity instanceof MapActivity && !mapLoadHandled) {
            showMyLocationAndPickup(point, location, horizontalPadding, verticalPadding);
            mapLoadHandled = true;
        }
    }

    /**
     * Listeners get onCameraMoveCanceled, but the bus gets the same CameraStopEvent that an idle
     * camera posts.
     */
    private void notifyCameraMoveCanceled() {
        if (cameraListeners != null && !cameraListeners.isEmpty()) {
            for (CameraMoveListener cameraListener : cameraListeners.values()) {
                cameraListener.onCameraMoveCanceled();
            }
        }
        ViaRiderApplication.getInstance2().getEventBus().post(new CameraStopEvent());
    }

    private void notifyCameraIdle() {
        if (cameraListeners != null && !cameraListeners.isEmpty()) {
            for (CameraMoveListener cameraListener : cameraListeners.values()) {
                cameraListener.onCameraMoveFinished();
            }
        }
        ViaRiderApplication.getInstance2().getEventBus().post(new CameraStopEvent());
    }

    private void notifyCameraMoveStarted(int reason) {
        if (cameraListeners != null && !cameraListeners.isEmpty()) {
            for (CameraMoveListener cameraListener : cameraListeners.values()) {
                cameraListener.onCameraMoveStarted(reason);
            }
        }
    }

    /**
     * Runs on every frame of a camera movement, so the zoom stream and zoom band follow the camera
     * as it moves.
     */
    private void onCameraMove() {
        if (controller != null) {
            controller.onCameraMoved();
        }
        updateZoomLevel();
    }

    /**
     * A cancel is reported exactly like an idle camera, including consuming a pending
     * ignoreCameraIdle.
     */
    private void onCameraMoveCanceled() {
        if (controller != null && map != null && !ignoreCameraIdle) {
            controller.onCameraPositionChanged(map.getCameraPosition());
        } else {
            ignoreCameraIdle = false;
        }
        notifyCameraMoveCanceled();
    }

    private void onCameraIdle() {
        if (controller != null && map != null && !ignoreCameraIdle) {
            controller.onCameraPositionChanged(map.getCameraPosition());
        } else {
            ignoreCameraIdle = false;
        }
        notifyCameraIdle();
    }

    /**
     * The band threshold is 16: zoom 16.0 gives ZOOM_IN and 15.9 gives ZOOM_OUT. Moving from 15.5
     * to 16.3 triggers one onZoomChanged(ZOOM_IN), and further moves that stay at 16 or above
     * trigger none.
     */
    private void updateZoomLevel() {
        if (map != null) {
            float zoomLevel = map.getCameraPosition().zoom;

            if (zoomSubject != null) {
                zoomSubject.onNext(zoomLevel);
            }
            MapZoomChange zoomChange = zoomLevel >= 16 ? MapZoomChange.ZOOM_IN : MapZoomChange.ZOOM_OUT;
            if (!zoomChange.equals(this.zoomChange)) {
                if (controller != null) {
                    controller.onZoomChanged(zoomChange);
                }
                this.zoomChange = zoomChange;
            }
        }
    }

    /**
     * Caches the camera position only when the camera is not mid-animation. The
     * CameraChangedEvent, carrying the tag, is sent either way.
     */
    private void publishCameraChange(boolean isAnimatingCamera, String cameraListenerTag) {
        if (!isAnimatingCamera && map != null) {
            cameraPosition = map.getCameraPosition();
        }

        registerWithBus(new CameraChangedEvent(isAnimatingCamera, cameraListenerTag));
    }

    public int getMapPadding() {
        return mapPadding;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Returns true when location services are off, when no location is stored (which may be the
     * pickup from setPickupLocation), or when the point is at least 1000 m away. For example, a
     * point 999 m away returns false.
     */
    public boolean isFarFromCurrentLocation(@NonNull LatLng latLng) {
        return !LocationUtils.isLocationServicesEnabled(activity) || location == null || latLng == null ||
                SphericalUtil.computeDistanceBetween(new LatLng(location.getLatitude(), location.getLongitude()), latLng) >= 1000.0;
    }

    /**
     * Out of a ride, map_offset_top is added to verticalPadding. In a ride, horizontalPadding is
     * replaced by spacer_20. The final padding is their sum. For example, showVanAndLocation with
     * mapPadding 40, out of a ride, uses 40 plus map_offset_top plus 0.
     */
    private void animateToBounds(@NonNull LatLng pickupLocation, @NonNull LatLng vanLocation, boolean animateCamera, int verticalPadding, boolean isInRide, int horizontalPadding) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(pickupLocation);
        builder.include(vanLocation);

        // Including the stored location needs location to be set before the call.
        if (animateCamera) {
            builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
        }

        LatLngBounds bounds = builder.build();
        if (!isInRide) {
            verticalPadding += getResources().getDimensionPixelOffset(R.dimen.map_offset_top);
        } else {
            horizontalPadding = getResources().getDimensionPixelOffset(R.dimen.spacer_20);
        }

        verticalPadding += horizontalPadding;
        // Points under 340 m apart are framed by their midpoint at fixed zoom 16, and the bounds
        // and padding are not used.
        boolean withinTwoBlocks = GeoUtils.distanceMeters(pickupLocation, vanLocation) < 340;
        CameraUpdate update;
        if (withinTwoBlocks) {
            update = CameraUpdateFactory.newLatLngZoom(GeoUtils.computeMidpoint(pickupLocation, vanLocation), 16);
        } else if (isInRide) {
            LOGGER2.debug("BOARDING_CHECK, inRide, offset = " + verticalPadding);
            update = CameraUpdateFactory.newLatLngBounds(bounds, verticalPadding);
        } else {
            LOGGER2.debug("BOARDING_CHECK, offset = " + verticalPadding);
            update = CameraUpdateFactory.newLatLngBounds(bounds, verticalPadding);
        }
        try {
            LOGGER2.debug("showVanAndLocationOnMap mIsAnimating:" + animating);
            // A request that arrives while another bounds animation runs is dropped, not queued.
            if (!animating) {
                animating = true;
                LOGGER2.debug("showVanAndLocationOnMap animateCamera");

                map.animateCamera(update, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onCancel() {
                        cameraPosition = map.getCameraPosition();
                        animating = false;
                        LOGGER2.debug("showVanAndLocationOnMap animateCamera onCancel mCameraPosition:" + cameraPosition);
                    }

                    @Override
                    public void onFinish() {
                        cameraPosition = map.getCameraPosition();
                        animating = false;
                        LOGGER2.debug("showVanAndLocationOnMap animateCamera onFinish mCameraPosition:" + cameraPosition);
                    }
                });
            }

        } catch (Exception e) {
            animating = false;
            LOGGER2.warning("showVanAndLocationOnMap Can't animate camera", e);
        }
    }

    /**
     * Keyed by class name, so a second listener of the same class is ignored and the first one
     * stays registered.
     */
    public void addCameraListener(@NonNull CameraMoveListener listener) {
        if (cameraListeners == null)
            cameraListeners = new ConcurrentHashMap<>();

        LOGGER2.debug("CAM_LISTENER: Adding map camera listener: " + listener.getClass().getCanonicalName());

        if (!cameraListeners.containsKey(listener.getClass().getName())) {
            cameraListeners.put(listener.getClass().getName(), listener);
        }
    }

    /**
     * Fixed zoom 17 with no completion callback, so no camera change is published when it ends.
     */
    public void animateCameraTo(@NonNull LatLng destination) {
        LOGGER2.debug("animateCamera to position");
        CameraPosition.Builder builder = new CameraPosition.Builder();
        float zoom = 17;
        builder.zoom(zoom);
        builder.target(destination);
        map.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
    }

    /**
     * A non-empty tag sets ignoreCameraIdle, so the idle after this 400 ms animation does not
     * reach controller.onCameraPositionChanged; a null or empty tag clears any pending flag. On
     * finish, the change is published with the tag before the callback runs; a cancel only runs
     * the callback. The zoom is kept when changeZoom is false.
     */
    public void centerOnLocation(LatLng mapTarget, final String tag, boolean changeZoom, float zoomLevel, CameraCallback callback) {
        if (map != null) {
            LOGGER2.debug("centerOnLocation animateCamera");
            ignoreCameraIdle = !TextUtils.isEmpty(tag);
            map.animateCamera(
                    CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(mapTarget)
                            .zoom(changeZoom ? zoomLevel : map.getCameraPosition().zoom).build()),
                    400,
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            MapCameraController.this.publishCameraChange(false, tag);
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (callback != null) {
                                callback.onComplete();
                            }

                        }
                    });
        }
    }

    public boolean isMovedByUser() {
        return movedByUser;
    }

    public boolean isStartPositionSet() {
        return startPositionSet;
    }

    /**
     * moveCamera is instant and has no callback, so the camera change is published right away at
     * zoom 17 and the start position is marked as set.
     */
    public void moveCameraToStartPosition(@NonNull LatLng target) {
        LOGGER2.debug("moveCameraToStartPosition(" + target + ")");
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(target)
                .zoom(17)
                .build()));
        publishCameraChange(false, null);
        startPositionSet = true;
    }

    public void moveCameraToLocation(@NonNull Location location) {
        onCurrentLocationButtonClick(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    /**
     * The flag is set before animating so that the move start the animation causes is treated as a
     * user move. CameraAnimateEvent is posted before the animation starts. On finish,
     * CurrentLocationCenteredEvent is posted and then the change is published; a cancel does
     * nothing.
     */
    public void onCurrentLocationButtonClick(@NonNull LatLng latLng) {
        LOGGER2.debug("onCurrentLocationButtonClick animateCamera");
        locationButtonPressed = true;
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.zoom(17);
        builder.target(latLng);
        ViaRiderApplication.getInstance2().getEventBus().post(new CameraAnimateEvent(true));
        map.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()),
                new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        ViaRiderApplication.getInstance2().getEventBus().post(new CurrentLocationCenteredEvent());
                        MapCameraController.this.publishCameraChange(false, null);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    public void setMapPadding(int padding) {
        mapPadding = padding;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Stores the pickup as the location the camera measures distances from; null clears it.
     */
    public void setPickupLocation(@Nullable LatLng latLng) {
        if (latLng == null) {
            this.location = null;
            return;
        }
        // The provider string is only a label; just latitude and longitude are used when measuring
        // distance.
        Location pickup = new Location("pickup");
        pickup.setLatitude(latLng.latitude);
        pickup.setLongitude(latLng.longitude);
        this.location = pickup;
    }

    /**
     * Bounds cover the destination and my location. The padding is the vertical argument in
     * portrait or the horizontal one otherwise, plus mapPadding and the matching orientation
     * offset: for example, portrait with 100, mapPadding 20 and a 60 px offset gives 180. Passing
     * the screen pixel size lets the update be built before the map view is laid out.
     */
    public void showMyLocationAndPickup(@NonNull LatLng destination, @NonNull Location myLoc, int verticalPadding, int horizontalPadding) {
        int orientation = getResources().getConfiguration().orientation;
        boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);
        LOGGER2.debug("IN_RIDE, showMyLocAndPickup");
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(destination);
        builder.include(new LatLng(myLoc.getLatitude(), myLoc.getLongitude()));
        LatLngBounds bounds = builder.build();
        int padding = (isPortrait ? verticalPadding : horizontalPadding) + mapPadding;
        CameraUpdate update;
        LOGGER2.debug("BOARDING_CHECK, showMyLocAndPickup, " + mapPadding);
        update = CameraUpdateFactory.newLatLngBounds(
                bounds,
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels,
                padding + getResources().getDimensionPixelOffset(isPortrait ? R.dimen.map_offset_top : R.dimen.map_offset_left));
        try {
            // Skipped while another bounds animation runs; both callbacks cache the final position
            // and clear the flag.
            if (!animating) {
                animating = true;
                map.animateCamera(
                        update,
                        400,
                        new GoogleMap.CancelableCallback() {
                            @Override
                            public void onCancel() {
                                cameraPosition = map.getCameraPosition();
                                animating = false;
                            }

                            @Override
                            public void onFinish() {
                                cameraPosition = map.getCameraPosition();
                                animating = false;
                            }
                        }
                        );
            }
        } catch (IllegalStateException exception) {
            LOGGER2.debug("Can't animatie camera: " + exception.getMessage());
        }
        // Replaces any earlier map-loaded callback, so when the map finishes loading this framing
        // runs again with the same arguments, once per map.
        map.setOnMapLoadedCallback(() -> onMapLoaded(destination, myLoc, verticalPadding, horizontalPadding));
    }

    public void showVanAndLocation(@NonNull LatLng pickupLocation, @NonNull LatLng vanLocation, boolean inRide) {
        // Uses mapPadding as the vertical padding, zero horizontal padding, and leaves the stored
        // location out of the bounds.
        animateToBounds(pickupLocation, vanLocation, false, mapPadding, inRide, 0);
    }

    public void showVanAndLocationWithOffset(@NonNull LatLng pickupLocation, @NonNull LatLng vanLocation,
                                             boolean withMyLocation, int offset, boolean inRide, int horizontalPadding) {
        animateToBounds(pickupLocation, vanLocation, withMyLocation, offset, inRide, horizontalPadding);
    }

    public void showVanLocation(@NonNull LatLng location) {
        LOGGER2.debug("showVanLocation animateCamera");
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.zoom(17);
        builder.target(location);
        map.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
    }

    public void zoomOnPoints(List<LatLng> points, int padding) {
        // LatLngBounds.Builder cannot build from no points, so an empty list returns early. A
        // single point gives zero-size bounds centred on it.
        if (points.isEmpty()){
            LOGGER2.warning("Cannot zoom on empty list");
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng location : points) {
            builder.include(location);
        }
        LatLngBounds bounds = builder.build();
        LOGGER2.debug("zoomOnPoints animateCamera");
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        // Animated without a callback, so no camera change is published when it ends.
        map.animateCamera(update);
    }

    @Override
    public LatLng getCameraTarget() {
        return map.getCameraPosition().target;
    }

    /**
     * Clears mapLoadHandled so the new map is framed once on load, and rebinds all listeners to
     * it.
     */
    @Override
    public void setMap(GoogleMap googleMap) {
        map = googleMap;
        mapLoadHandled = false;
        bindMapListeners();
    }
}
