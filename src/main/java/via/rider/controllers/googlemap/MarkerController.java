/*
 * Keeps the rider map's markers in fields that are null when nothing is shown: pickup, dropoff,
 * origin, destination, secondary, proposal pickup, walking start and the driver's van, plus
 * favorites held in the shared FavoriteMarkersDataRepository singleton. Heartbeat updates enter
 * through handleRideStatus. For accepted or boarded rides it hands the van location to
 * adjustVanMarker, which either snaps it to a road asynchronously or places it at once.
 * placeVanMarker then adds, slides or jumps the marker depending on how old the previous update
 * is, and listeners hear of the new position. The add and show methods return early while the map
 * is null, so setMap or the constructor must supply a map before markers appear.
 */
package via.rider.controllers.googlemap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

import hinwech.neumunster.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import via.rider.ViaRiderApplication;
import via.rider.configurations.CustomIcon;
import via.rider.eventbus.event.VanAddedEvent;
import via.rider.eventbus.event.InfoWindowEvent;
import via.rider.features.heartbeat.model.HeartbeatInfo;
import via.rider.features.map.ui.markers.ArrowBitmapProvider;
import via.rider.features.service_area.module.PolygonsUpdateDelegateImpl;
import via.rider.frontend.entity.location.UserVisibleLocation;
import via.rider.frontend.entity.ride.DriverStateType;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.van.VanInfo;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.infra.logging.ViaLogger;
import via.rider.interfaces.CameraChangeCallback;
import via.rider.interfaces.controller.MarkerEventListener;
import via.rider.managers.ConfigManager;
import via.rider.model.AddressType;
import via.rider.model.SerializableFavorite;
import via.rider.model.Bearing;
import via.rider.repository.FavoriteMarkersDataRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.GeoUtils;
import via.rider.util.MapIconUtil;
import via.rider.util.SnapToRoadHelper;
import via.rider.util.TintedBitmapCache;

/**
 * Controller for any element related to any markers.
 */
public class MarkerController extends BaseMapController {

    /**
     * The Logger
     */
    protected static final ViaLogger LOG = ViaLogger.getLogger(MarkerController.class);
    /**
     * Pickup pin, created by setPickupTargetMarker and only moved on later calls; its position is
     * attached to every van position notification.
     */
    protected Marker pickupMarker;
    /**
     * Google Map Dropoff marker
     */
    protected Marker dropoffMarker;

    /**
     * Google Map secondary marker
     */
    protected Marker secondaryMarker;

    /**
     * Google Map Van marker
     */
    protected Marker vanMarker;
    /**
     * This holds every van marker added. clearAllVanMarkers removes them all and empties the
     * list, and the list is created on the first van placement.
     */
    protected List<Marker> vanMarkers;

    /**
     * Contains the timestamp of the last time the van was updated on the map.
     */
    protected long lastVanUpdateTime = 0;

    /**
     * Google Map Origin marker
     */
    protected Marker originMarker;

    /**
     * Google Map Destination marker
     */
    protected Marker destinationMarker;

    /**
     * Marker for use when place custom pickup on the map
     */
    protected Marker proposalPickupMarker;

    /**
     * Google Map Walking Start marker
     */
    protected Marker walkingStartMarker;

    /**
     * Cached icon sizes in pixels, where zero means not yet known. The getters fill them lazily
     * from the default resource, and the icon setters overwrite them with the size of the drawable
     * actually used.
     */
    private int pickupIconHeight = 0;
    private int pickupIconWidth = 0;

    /**
     * Filled only by the getters, because setDropoffMarker draws an arrow bitmap and does not
     * record its size.
     */
    private int dropoffIconHeight = 0;
    private int dropoffIconWidth = 0;

    /**
     * Refreshed each time placeVanMarker adds or jumps the van, so after the first placement the
     * getters report the size of the supplier-specific icon instead of the default one.
     */
    private int vanIconHeight = 0;
    private int vanIconWidth = 0;

    /**
     * Set through setMarkerListener, separately from the constructor listener; it receives
     * notifyVanPosition calls, and while it is null those notifications are dropped.
     */
    private MarkerEventListener markerListener;

    /**
     * The latest snap-to-road request; it is cancelled when a newer request starts and by
     * clearAllVanMarkers, so a superseded request is not left running.
     */
    private RiderBaseRequest snapToRoadRequest;
    /**
     * Set by onRoutingError and reset at the end of every handleRideStatus call; while true,
     * adjustVanMarker asks for a jump instead of a slide.
     */
    private boolean routingFailed;

    /**
     * positionListener and vanMoveListener both hold the constructor's listener: the first gets
     * snap-failure positions, the second gets slide animation progress.
     */
    private MarkerEventListener positionListener;
    private Handler handler;
    private MarkerEventListener vanMoveListener;
    private final MarkerMovementController vanAnimator;
    private TintedBitmapCache iconProvider;


    /**
     * Constructor
     *
     * @param context The context.
     * @param map     Google Map
     */
    public MarkerController(Activity context, GoogleMap map, GoogleMapController googleMapController, MarkerEventListener listener) {
        super(context, map);
        positionListener = listener;
        // The no-argument Handler binds to the looper of the constructing thread;
        // clearAllVanMarkers empties its queue.
        handler = new Handler();
        vanMoveListener = listener;
        // Performs every van slide, and is built once so successive slides share a single
        // animator.
        vanAnimator = new MarkerMovementController(googleMapController);
        // Uses the application context so the icon cache does not hold on to the activity.
        iconProvider = new TintedBitmapCache(context.getApplicationContext());
    }

    private void moveVanMarker(LatLng latLng, float bearing, long duration, MarkerEventListener listener) {
        // Both the target and an existing van marker are needed; otherwise the call only logs.
        // Each animation step is reported through notifyListenerWithPositions, which adds the
        // current pickup and dropoff positions.
        if (latLng != null && vanMarker != null) {
            animateVanMarker(vanMarker, latLng, true, duration, (iconBearing, position, dropOffLocation) -> notifyListenerWithPositions(listener, iconBearing, position, dropOffLocation));
        } else {
            LOG.debug("VAN_MOVEMENT: unable to perform van movement");
        }
    }

    /**
     * Return starting marker (origin) position or current camera position if there is no origin
     *
     * @param cameraPosition - Camera position
     * @return LatLng
     */
    private LatLng getOriginOrCameraPosition(@NonNull CameraPosition cameraPosition) {
        // A hidden origin counts as absent, so the camera centre is used instead.
        if (originMarker != null && originMarker.isVisible()) {
            return originMarker.getPosition();
        }
        return cameraPosition.target;
    }

    /**
     * Calculate distance in m
     *
     * @param startPoint Start point
     * @param endPoint   End point
     * @return distance in m
     */
    private double computeDistance(@NonNull LatLng startPoint, @NonNull LatLng endPoint) {
        // Great-circle distance in metres on a spherical Earth model.
        return SphericalUtil.computeDistanceBetween(startPoint, endPoint);
    }

    /**
     * Creates the dropoff marker icon
     *
     * @return Drop off icon descriptor.
     */
    private BitmapDescriptor createDropoffIcon() {
    	// A new arrow bitmap is built on every call; nothing is cached.
    	ArrowBitmapProvider arrowProvider = new ArrowBitmapProvider(ViaRiderApplication.getInstance());
        Bitmap bitmap = arrowProvider.getBitmap();
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        return descriptor;
    }

    private List<SerializableFavorite> getFavorites() {
    	// Read fresh on each call, so favorite markers reflect the repository at the moment they
    	// are shown.
    	return RepositoriesContainer.getInstance().getFavoritesAddressRepository().getFavoritesList();
    }

    /**
     * Convert a drawable to bitmap descriptor
     *
     * @param drawable Drawable
     * @return BitmapDescriptor
     */
    private BitmapDescriptor drawableToDescriptor(Drawable drawable) {
        // Renders the drawable at its intrinsic size into an ARGB_8888 bitmap; for example, a
        // 48×64 drawable yields a 48×64 icon. The drawable must have a positive intrinsic width
        // and height, because createBitmap rejects zero or negative sizes.
        Canvas canvas = new Canvas();
        Bitmap iconBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(iconBitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
		return BitmapDescriptorFactory.fromBitmap(iconBitmap);
    }

    private BitmapDescriptor getFavoriteMarkerIcon(int type) {
        return getFavoriteIcon(type);
    }

    /**
     * Get favorite marker icon
     *
     * @param type - Favorite address type (1 = work, 2 = home, otherwise custom)
     * @return BitmapDescriptor
     */
    private BitmapDescriptor getFavoriteIcon(int type) {
		// Any value other than 1 or 2, including 0 and negatives, gets the custom favorite icon.
		switch (type)
		{
			case 1:
				return MapIconUtil.createMarkerIcon(activity, R.drawable.ic_fav_work_on_map);
			case 2:
				return MapIconUtil.createMarkerIcon(activity, R.drawable.ic_fav_home_on_map);
			default:
				return MapIconUtil.createMarkerIcon(activity, R.drawable.ic_fav_custom_on_map);
		}
    }

    private BitmapDescriptor createWalkingStartIcon() {
        // Returning null makes setWalkingStartMarker skip adding a marker.
        if (iconProvider == null) {
            return null;
        }

        try {
            // Any exception is logged and becomes null, so a failing icon leaves no walking start
            // marker; the previous one has already been removed by then.
            return RideVisualizationController.createRoutePointIcon(iconProvider);
        } catch (Exception e) {
            LOG.warning("Failed to create walking start marker icon", e);
            return null;
        }
    }

    /**
     * Whether a dropoff is set (currently always false)
     *
     * @return boolean
     */
    private boolean hasDropoff() {
        return false;
    }

    /**
     * Whether a pickup is set (currently always false)
     *
     * @return boolean
     */
    private boolean hasPickup() {
        return false;
    }

    private void notifyListenerWithPositions(MarkerEventListener listener, Bearing iconBearing, LatLng position, LatLng dropOffLocation) {
        // Pickup and dropoff positions are read at the time of each notification, so moves made
        // during an animation are reported.
        LatLng pickUpLocation = pickupMarker != null ? pickupMarker.getPosition() : null;
        LatLng dropOff = dropoffMarker != null ? dropoffMarker.getPosition() : null;
        listener.onMarkerPositionChanged(iconBearing, pickUpLocation, dropOff);
    }

    /**
     * Remove marker
     *
     * @return null
     */
    private Marker removeMarker(Marker marker) {

        // Always returns null so callers can remove and clear a field in one assignment, as in
        // field = removeMarker(field).
        if (marker != null) {
            marker.remove();
        }
        return null;
    }

    /**
     * Remove van marker
     *
     * @return null
     */
    private Marker removeVanMarker(Marker vanMarker) {
        LOG.debug("VanMarker: removeVanMarker");
        // Same remove-and-null pattern as removeMarker, with a debug log for van tracing.
        if (vanMarker != null) {
            vanMarker.remove();
        }
        return null;
    }

    /**
     * Static entry point used by the snap-to-road callbacks to reach the private placement method
     * through an explicit controller reference.
     */
    static void placeVan(MarkerController controller, LatLng position, double bearing, boolean shouldSlideVan, RideSupplier rideSupplier) {
        controller.placeVanMarker(position, bearing, shouldSlideVan, rideSupplier);
    }

    /**
     * Put van marker at position
     *
     * @param position - Position to put
     */
    private void placeVanMarker(LatLng position, double bearing, boolean shouldSlideVan, RideSupplier rideSupplier) {
        LOG.debug("CHECK_BOARDING, VAN_MOVEMENT: HB response: slide van = " + shouldSlideVan);
        // The van is only slid when the previous update is at most 30 seconds old
        boolean isLongDisconnection = (System.currentTimeMillis() - lastVanUpdateTime) > TimeUnit.SECONDS.toMillis(30);

        // Returning here leaves lastVanUpdateTime untouched, so the next update still measures its
        // gap from the last real placement.
        if (map == null) {
            return;
        }
        // A first van marker, or the first after clearAllVanMarkers, is added flat and centred so
        // its rotation follows the bearing on the ground. Listeners get VanAddedEvent, and the
        // info window is turned off.
        if (vanMarker == null) {

            // The list is created lazily on the first placement and reused after
            // clearAllVanMarkers empties it.
            if (vanMarkers == null) {
                vanMarkers = new ArrayList<>();
            }
            LOG.debug("CHECK_BOARDING, BOARDING_CHECK, !!! ADD VAN MARKER !!!");
            // rideSupplier must be non-null, because switching on a null enum throws
            // NullPointerException inside getVanDrawable.
            Drawable vanDrawable = getVanDrawable(rideSupplier);

            vanIconHeight = vanDrawable.getIntrinsicHeight();
            vanIconWidth = vanDrawable.getIntrinsicWidth();

            vanMarker = map.addMarker(new MarkerOptions()
                    .position(position)
                    .icon(drawableToDescriptor(vanDrawable))
                    .anchor(0.5f, 0.5f)
									.flat(true)
                    .rotation((float) bearing));
            // The same marker is held both in vanMarker and in the list, which clearAllVanMarkers
            // walks.
            vanMarkers.add(vanMarker);
            notifyVanPosition(position);


            // The van-added event is posted only on this branch, so it fires again only after
            // clearAllVanMarkers has nulled vanMarker.
            registerWithBus(new VanAddedEvent());
            registerWithBus(new InfoWindowEvent(false));

        }
        else if (shouldSlideVan && !isLongDisconnection) {
            moveVanMarker(position, (float) bearing, System.currentTimeMillis() - lastVanUpdateTime, vanMoveListener);
            LOG.debug("CHECK_BOARDING, VAN_MOVEMENT: position: " + position + " duration: " + (System.currentTimeMillis() - lastVanUpdateTime));
        }
        else {
            // Jump branch: used when sliding is not requested or after a long gap. It re-applies
            // flat, anchor, rotation and icon, so a supplier change shows up here, and it turns
            // the info window back on.
            LOG.debug("CHECK_BOARDING, setVanMarker");
            vanMarker.setFlat(true);
            vanMarker.setPosition(position);
            vanMarker.setAnchor(0.5f, 0.5f);
            vanMarker.setRotation((float) bearing);

            Drawable vanDrawable = getVanDrawable(rideSupplier);
            vanIconHeight = vanDrawable.getIntrinsicHeight();
            vanIconWidth = vanDrawable.getIntrinsicWidth();
            vanMarker.setIcon(drawableToDescriptor(vanDrawable));

            notifyVanPosition(position);

            registerWithBus(new InfoWindowEvent(true));
        }

        // Every path past the map check stamps the time, so the next update's gap and slide
        // duration are measured from this call.
        lastVanUpdateTime = System.currentTimeMillis();

        // Forces visibility, undoing any earlier hide such as setRouteVisible(false), which does
        // not cover the van.
        vanMarker.setVisible(true);
    }

    /**
     * Places the van marker (new or adjusted) on the map to the road that it's on.
     *
     * @param heartbeatInfo - the heartbeat info
     * @param latLng        - the van location that came from the hb
     */
    private void adjustVanMarker(HeartbeatInfo heartbeatInfo, LatLng latLng) {
        // Captured now because handleRideStatus resets routingFailed right after this returns,
        // before any asynchronous snap callback runs.
        final boolean shouldSlideVan = !routingFailed;
        LOG.debug("VanMarker: adjustVanMarker");
        VanInfo vanInfo = heartbeatInfo.getVanInfo();
        // Snapping happens only when the heartbeat's van location asks for it and a location
        // exists; otherwise the van is placed immediately.
        if (vanInfo != null && vanInfo.getCurrentLocation().getShouldSnap() && latLng != null) {
            LOG.debug("SNAP_LOC: request snap to road");
            // Cancels the previous request so two responses cannot race to place the van.
            if (snapToRoadRequest != null) {
                snapToRoadRequest.cancel();
            }
            // The request is kept so clearAllVanMarkers can cancel it.
            snapToRoadRequest = SnapToRoadHelper.requestSnapToRoad(latLng, ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.string_google_maps_api_key), new SnapToRoadHelper.SnapToRoadListener() {
                @Override
                public void onSuccess(LatLng roadLocation) {
                    LOG.debug("SNAP_LOC: Routing succeed");
                    RideStatus rideStatus = heartbeatInfo.getRideStatus();
                    // Uses the ride status from the same heartbeat that started the request, not a
                    // fresh one; only accepted or boarded rides place the van.
                    if (RideStatus.ACCEPTED.equals(rideStatus) ||
                            RideStatus.BOARDED.equals(rideStatus)) {
                        placeVan(MarkerController.this, roadLocation, vanInfo.getCurrentLocation().getBearing(), shouldSlideVan, heartbeatInfo.getRideSupplier());
                    }
                }

                @Override
                public void onError(Exception e) {
                    LOG.debug("SNAP_LOC: Routing error");
                    RideStatus rideStatus = heartbeatInfo.getRideStatus();
                    if (RideStatus.ACCEPTED.equals(rideStatus) ||
                            RideStatus.BOARDED.equals(rideStatus)) {
                        // When snapping fails, the raw heartbeat location is used, and
                        // positionListener is told about it as well.
                        placeVan(MarkerController.this, latLng, vanInfo.getCurrentLocation().getBearing(), shouldSlideVan, heartbeatInfo.getRideSupplier());
                        notifyListenerOfPositions(latLng, null);
                    }
                }
            });
        } else {
            LOG.debug("SNAP_LOC: set van loc");
            // Direct path with no status check here; handleRideStatus calls this only for accepted
            // or boarded rides.
            if (latLng != null) {
                placeVanMarker(latLng, vanInfo.getCurrentLocation().getBearing(), shouldSlideVan, heartbeatInfo.getRideSupplier());
            }
        }
    }

    /**
     * Show all users favorite markers
     * Remove all previous favorite markers from the map
     *
     * @param filterByDistance boolean if true will be filtered by distance
     */
    public void showFavoriteMarkers(@NonNull AddressType addressType, @Nullable CameraChangeCallback callback, boolean filterByDistance) {

        // With no map, existing favorite markers stay as they are, because clearing happens after
        // this check.
        if (map == null) {
            return;
        }

        // Clearing first keeps repeated calls from stacking duplicate markers.
        clearFavoriteMarkers();

        List<SerializableFavorite> favorites = getFavorites();

        // Every favorite gets a marker, even one that ends up hidden, so each is registered in the
        // repository below.
        for (SerializableFavorite favorite : favorites) {
            LatLng latLng = new LatLng(favorite.getLatitude(), favorite.getLongitude());
			Marker marker = map.addMarker(new MarkerOptions()
					.icon(getFavoriteMarkerIcon(favorite.getType()))
					.anchor(0.5f, 1.f)
					.title(favorite.getDesc())
					.position(latLng));

		// Favorites outside the service-area polygons are always hidden, whatever the address
		// type.
		boolean isPointInServiceArea = GeoUtils.isInPolygons(PolygonsUpdateDelegateImpl.getInstance().getServiceAreaPolygons(), GeoUtils.latLngToPolygonPoint(latLng));
		// Dropoff with filtering also hides favorites within 300 m of the origin, or of the camera
		// centre when no origin is visible. A favorite 250 m away stays hidden; one 350 m away is
		// shown if it lies inside the service area.
		if (addressType == AddressType.DROPOFF && filterByDistance) {
			marker.setVisible(isPointInServiceArea && computeDistance(getOriginOrCameraPosition(map.getCameraPosition()), latLng) > 300.0);
		} else {
			marker.setVisible(isPointInServiceArea);

        	}
        	// Stores the marker and maps its id to the favorite, so the favorite can later be
        	// looked up from a marker id.
        	FavoriteMarkersDataRepository favoriteMarkersDataRepository = FavoriteMarkersDataRepository.INSTANCE;
        	favoriteMarkersDataRepository.getFavoriteMarkers().add(marker);
        	favoriteMarkersDataRepository.getFavoritesMarkersType().put(marker.getId(), favorite);
        }

    }

    public void clearAllVanMarkers() {
        LOG.debug("MarkerController: clearAllVanMarkers()");
        // Cancelling first stops an in-flight snap from re-adding a van right after the clear.
        if (snapToRoadRequest != null) {
            LOG.debug("MarkerController: canceling snap to road api");
            snapToRoadRequest.cancel();
            snapToRoadRequest = null;
        }
        // Nulling the field sends the next placeVanMarker down the add branch, which posts
        // VanAddedEvent again.
        vanMarker = removeVanMarker(vanMarker);

        if (vanMarkers != null && !vanMarkers.isEmpty()) {
            for (Marker marker : vanMarkers) {
                marker.remove();
            }
            vanMarkers.clear();
        }

        if (handler != null) {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Show origin marker info window
     *
     */
    public void showOriginInfoWindow() {
        if (originMarker != null)
            originMarker.showInfoWindow();
    }

    /**
     * Remove all markers
     *
     */
    public void clearAllMarkers() {
        // Leaves the walking start marker and the favorite markers in place.
        removePickupMarker();
        removeDropoffMarker();
        removeOriginMarker();
        removeDestinationMarker();
        removeSecondaryMarker();
        removeProposalPickupMarker();
        clearAllVanMarkers();
    }

    /**
     * Show pickup marker info window
     *
     */
    public void showPickupInfoWindow(boolean isVanView) {
        if (pickupMarker != null) {
            // In the van view the window is hidden first and then shown, so it is reopened rather
            // than left as it was.
            if (isVanView) {
                pickupMarker.hideInfoWindow();
            }
            pickupMarker.showInfoWindow();
        }
    }

    /**
     * Updates the favorite markers on camera change
     *
     * @param cameraChangedCallback - camera change callback
     */
    public void updateFavoritesOnCameraChange(@Nullable CameraChangeCallback cameraChangedCallback) {

    	FavoriteMarkersDataRepository favoritesMarkersDataRepository = FavoriteMarkersDataRepository.INSTANCE;
    	// Favorite visibility on camera moves is handled entirely by the repository singleton.
    	favoritesMarkersDataRepository.updateMarkersOnCameraChange(cameraChangedCallback);
    }

    /**
     * Destination Marker
     *
     * @return Marker
     */
    public Marker getDestinationMarker() {
        return destinationMarker;
    }

    /**
     * Dropoff Marker
     *
     * @return Marker
     */
    public Marker getDropoffMarker() {
        return dropoffMarker;
    }

	/**
	 * Get the dropoff icon height
	 *
	 * @return int
	 */
	public int getDropoffIconHeight() {
		// Loads the default dropoff resource only while the cached value is zero; a drawable whose
		// intrinsic height is itself 0 would be reloaded on every call.
		if (dropoffIconHeight == 0) {
			dropoffIconHeight = ResourcesCompat
					.getDrawable(ViaRiderApplication.getInstance().getResources(), CustomIcon.DROPOFF_MARKER.getDefaultRes(), null).getIntrinsicHeight();
		}
		return dropoffIconHeight;
	}


	/**
	 * Get the dropoff icon width
	 *
	 * @return int
	 */
	public int getDropoffIconWidth() {
		// Same lazy loading as the height, using the default dropoff resource.
		if (dropoffIconWidth == 0) {
			dropoffIconWidth = ResourcesCompat
					.getDrawable(ViaRiderApplication.getInstance().getResources(), CustomIcon.DROPOFF_MARKER.getDefaultRes(), null).getIntrinsicWidth();
		}
		return dropoffIconWidth;
	}

    /**
     * Pickup Marker
     *
     * @return Marker
     */
    public Marker getPickupMarker() {
        return pickupMarker;
    }

    /**
     * Get the pickup icon height
     *
     * @return int
     */
    public int getPickupIconHeight()
    {
    	// Returns the default PICKUP_MARKER size until setPickupTargetMarker or setPickupIcon
    	// records the size of the drawable actually used.
    	if (pickupIconHeight == 0) {
			pickupIconHeight = ResourcesCompat
					.getDrawable(ViaRiderApplication.getInstance().getResources(), CustomIcon.PICKUP_MARKER.getDefaultRes(), null).getIntrinsicHeight();
    	}
    	return pickupIconHeight;
    }

    /**
     * Get the pickup icon width
     *
     * @return int
     */
    public int getPickupIconWidth()
    {
    	if (pickupIconWidth == 0) {
			pickupIconWidth = ResourcesCompat
					.getDrawable(ViaRiderApplication.getInstance().getResources(), CustomIcon.PICKUP_MARKER.getDefaultRes(), null).getIntrinsicWidth();
    	}
    	return pickupIconWidth;
    }

    public Drawable getVanDrawable(RideSupplier rideSupplier) {
        // PUBLIC_TRANSPORT suppliers get their own icon; every other supplier gets the default van
        // icon.
        switch (rideSupplier){

            case PUBLIC_TRANSPORT:
                return ContextCompat.getDrawable(ViaRiderApplication.getInstance(),
                        CustomIcon.PUBLIC_TRANSPORT_VAN_ICON.getDefaultRes());
            default:
                return ContextCompat.getDrawable(ViaRiderApplication.getInstance(),
                        CustomIcon.VAN_MARKER.getDefaultRes());

        }

    }

    /**
     * Van Marker
     *
     * @return Marker
     */
    public Marker getVanMarker() {
        return vanMarker;
    }

    /**
     * Get the van icon height
     *
     * @return int
     */
    public int getVanIconHeight()
    {
    	// Uses ic_van_icon only until placeVanMarker has stored the size of the icon it chose.
    	if (vanIconHeight == 0) {
			vanIconHeight = ResourcesCompat
					.getDrawable(ViaRiderApplication.getInstance().getResources(), R.drawable.ic_van_icon, null).getIntrinsicHeight();
    	}
    	return vanIconHeight;
    }

    /**
     * Get the van icon width
     *
     * @return int
     */
    public int getVanIconWidth()
    {
    	if (vanIconWidth == 0) {
			vanIconWidth = ResourcesCompat
					.getDrawable(ViaRiderApplication.getInstance().getResources(), R.drawable.ic_van_icon, null).getIntrinsicWidth();
    	}
    	return vanIconWidth;
    }

    /**
     * Refresh the favorite markers
     *
     */
    public void refreshMarkers(@Nullable CameraChangeCallback cameraCallBack) {

        // When neither a pickup nor a dropoff is set, favorites are cleared. When exactly one is
        // set, favorites are shown for that address type, and when both are set nothing changes.
        if (!hasDropoff() && !hasPickup()) {
            clearFavoriteMarkers();
            return;
        }

        if (hasPickup() && !hasDropoff()) {
            showFavoriteMarkersForType(AddressType.PICKUP, cameraCallBack);

        } else if (hasDropoff() && !hasPickup()) {
            showFavoriteMarkersForType(AddressType.DROPOFF, cameraCallBack);
        }

    }

    /**
     * Hide origin marker info window
     *
     */
    public void hideOriginInfoWindow() {
        if (originMarker != null) {
            originMarker.hideInfoWindow();
        }
    }

    /**
     * Hide pickup marker info window
     *
     */
    public void hidePickupInfoWindow() {
        if (pickupMarker != null)
            pickupMarker.hideInfoWindow();
    }

    public void handleRideStatus(HeartbeatInfo heartbeatInfo, boolean showOnly) {
        // Skips all van handling while a driver is still being searched for or none is available,
        // and when the heartbeat has no ride status.
        if ((heartbeatInfo.getPendingRideStatus() != RideStatus.SEARCHING_FOR_DRIVER
                && heartbeatInfo.getPendingRideStatus() != RideStatus.NO_AVAILABLE_DRIVER) && heartbeatInfo.getRideStatus() != null) {
            RideInfo rideInfo = heartbeatInfo.getRideInfo();
            // On reassignment the old van is removed, so the next placement adds a fresh marker
            // instead of sliding the old one toward the new driver.
            if (rideInfo.getDriverState() != null && DriverStateType.reassigning.equals(rideInfo.getDriverState().getDriverStateType())) {
                clearAllVanMarkers();
            }

            UserVisibleLocation currentLocation = rideInfo.getVanInfo().getCurrentLocation();
            // Without a van location the status switch is skipped, although routingFailed is still
            // reset below.
            if (currentLocation != null && currentLocation.getLatlng() != null) {
                LatLng latLng = GeoUtils.viaLatLngToLatLng(currentLocation.getLatlng());
                switch (heartbeatInfo.getRideStatus()) {
                    case BOARDED:
                        // Once the rider is on board, showOnly also removes the pickup-side and
                        // destination markers and the favorites.
                        if (showOnly) {
                            removePickupMarker();
                            removeDestinationMarker();
                            clearFavoriteMarkers();
                            removeOriginMarker();
                        }
                        adjustVanMarker(heartbeatInfo, latLng);
                        break;

                    case NO_SHOW:
                        // A no-show does not move the van; with showOnly, it only brings back
                        // pickup favorites.
                        if (showOnly) {
                            showFavoriteMarkersForType(AddressType.PICKUP, null);
                        }
                        break;

                    case ACCEPTED:
                        // The van is updated before favorites are cleared; with asynchronous
                        // snapping, the placement itself may land later.
                        adjustVanMarker(heartbeatInfo, latLng);
                        if (showOnly) {
                            clearFavoriteMarkers();
                        }
                        break;
                        default:
                }
            }
        }

        // Reset data.
        routingFailed = false;
    }

    /**
     * Notify those who care that the van position has changed
     *
     * @param newLocation - the new position
     */
    protected void notifyListenerOfPositions(@NonNull LatLng newLocation, @NonNull LatLng oldLocation) {
        if (positionListener != null) {
            // The pickup argument is always null here, and the Bearing is built from the new
            // location only.
            positionListener.onMarkerPositionChanged(new Bearing(newLocation), null, oldLocation);
        }
    }

    protected void notifyVanPosition(@NonNull LatLng newLocation) {
        // Reaches markerListener, not positionListener, and includes the current pickup and
        // dropoff positions.
        if (markerListener != null) {
            LatLng pickUpLocation = pickupMarker != null ? pickupMarker.getPosition() : null;
            LatLng dropOffLocation = dropoffMarker != null ? dropoffMarker.getPosition() : null;
            markerListener.onMarkerPositionChanged(new Bearing(newLocation), pickUpLocation, dropOffLocation);
        }
    }

    /**
     * Called when routing API failed.
     */
    public void onRoutingError(Throwable t) {
        // Only sets the flag; its effect is on the next adjustVanMarker call within the current
        // heartbeat.
        routingFailed = true;
    }

    /**
     * Remove marker
     *
     */
    public void removeDestinationMarker() {
        // Removes the destination marker and nulls the field, so the next setDestinationMarker
        // adds a new one.
        destinationMarker = removeMarker(destinationMarker);
    }

    /**
     * Remove marker
     *
     */
    public void removeDropoffMarker() {
        dropoffMarker = removeMarker(dropoffMarker);
    }

    /**
     * Clear all saved favorite markers
     *
     */
    public void clearFavoriteMarkers() {
    	FavoriteMarkersDataRepository favoriteMarkersDataRepository = FavoriteMarkersDataRepository.INSTANCE;
    	favoriteMarkersDataRepository.removeFavoriteMarkers();
    }

    /**
     * Remove marker
     *
     */
    public void removeOriginMarker() {
        if (originMarker != null)
            LOG.debug("Remove origin marker: " + originMarker.getPosition());

        // The position is logged before removal, and the field is then nulled.
        originMarker = removeMarker(originMarker);
    }

    /**
     * Remove marker
     *
     */
    public void removePickupMarker() {
        if (pickupMarker != null)
            LOG.debug("Remove pickup marker: " + pickupMarker.getPosition());

        // Nulling the field makes the next setPickupTargetMarker create a new marker with the
        // configured icon.
        pickupMarker = removeMarker(pickupMarker);
    }

    /**
     * Remove secondary marker
     */
    public void removeSecondaryMarker() {
        secondaryMarker = removeMarker(secondaryMarker);
    }

    public void removeProposalPickupMarker() {
        if (proposalPickupMarker != null)
            LOG.debug("Remove proposal pickup marker: " + proposalPickupMarker.getPosition());

        // Same remove, log and null pattern as the other removal methods.
        proposalPickupMarker = removeMarker(proposalPickupMarker);
    }

    /**
     * Remove walking start marker
     */
    public void removeWalkingStartMarker() {
        // Nulled so setWalkingStartMarker and setRouteVisible treat the marker as absent.
        walkingStartMarker = removeMarker(walkingStartMarker);
    }

    /**
     * Set destination marker at position
     *
     * @param latLng  Position
     * @param enabled if true using enabled marker, disabled otherwise
     */
    public void setDestinationMarker(LatLng latLng, boolean enabled) {
        LOG.debug("Set destination marker: " + latLng);

        if (map == null) {
            LOG.warning("Set destination marker: CANCELLED");
            return;
        }

        // The marker is replaced rather than moved, because its icon depends on the enabled flag.
        if (destinationMarker != null) {
            LOG.debug("Set destination marker: Removing previous destination marker");
            destinationMarker.remove();
            destinationMarker = null;
        }

        Drawable drawable;
        // Enabled uses the destination pin and disabled uses the disabled marker; with no anchor
        // set, the Maps default of bottom centre applies.
        if (enabled) {
            drawable = ContextCompat.getDrawable(ViaRiderApplication.getInstance(), CustomIcon.DESTINATION_PIN.getDefaultRes());
        } else {
            drawable = ContextCompat.getDrawable(ViaRiderApplication.getInstance(), CustomIcon.MARKER_DISABLED.getDefaultRes());
        }

        destinationMarker = map.addMarker(
                new MarkerOptions()
                        .position(latLng)
                        .icon(drawableToDescriptor(drawable)));
    }

    /**
     * Places the pickup marker at latLng with the configured pickup icon, or moves the one already
     * shown there.
     */
    public void setPickupTargetMarker(LatLng latLng) {
        LOG.debug("Set pickup marker: " + latLng);

        if (map == null || latLng == null) {
            LOG.warning("Set pickup marker: CANCELLED");
            return;
        }

        // The first call creates the marker with the configured icon; later calls only move it and
        // keep whatever icon it has. A null drawable falls back to the Maps default marker icon
        // and leaves the cached size unchanged.
        if (pickupMarker == null) {
            Drawable drawable = ContextCompat.getDrawable(activity, ConfigManager.PickupDropoffIcons.getPickupDropoffIconResId());
            MarkerOptions options = new MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 1.f);
            if (drawable != null) {
                pickupIconHeight = drawable.getIntrinsicHeight();
                pickupIconWidth = drawable.getIntrinsicWidth();
                options.icon(drawableToDescriptor(drawable));
            }
            pickupMarker = map.addMarker(options);
        } else {
            pickupMarker.setPosition(latLng);
        }
    }

    /**
     * Shows the pickup marker again after it was hidden with the route.
     */
    public void showPickupMarker() {
        if (pickupMarker != null) {
            pickupMarker.setVisible(true);
        }
    }

    /**
     * Shows or hides the markers of the current route (pickup, dropoff and walking start)
     * without removing them, so they come back at the same places.
     */
    public void setRouteVisible(boolean visible) {
        // Nulls are skipped; the markers stay in their fields, so showing them again restores the
        // same positions and icons.
        for (Marker marker : new Marker[]{pickupMarker, dropoffMarker, walkingStartMarker}) {
            if (marker != null) {
                marker.setVisible(visible);
            }
        }
    }

    /**
     * Set dropoff marker
     *
     * @param latLng Latitude, Longitude
     */
    public void setDropoffMarker(LatLng latLng) {
        LOG.debug("Set dropoff marker: " + latLng);

        if (map == null || latLng == null) {
            LOG.warning("Set dropoff marker: CANCELLED");
            return;
        }

        // The descriptor is built on every call but is used only when a new marker is created; an
        // existing dropoff marker keeps its icon and is only moved.
        BitmapDescriptor descriptor = createDropoffIcon();

        if (dropoffMarker == null) {
            dropoffMarker = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 1.f)
                    .icon(descriptor));
        } else {
            dropoffMarker.setPosition(latLng);
        }
    }

    @Override
    public void setMap(GoogleMap map) {
        // No null check here; with a null map, the add and show methods return early.
        this.map = map;
    }

    /**
     * Set Dropoff marker icon
     *
     */
    public void setDropoffIcon(Drawable drawable) {

        if (dropoffMarker != null) {
            // Rebuilds the arrow icon and restores the bottom-centre anchor, so the pin's tip
            // stays on the location.
            BitmapDescriptor descriptor = createDropoffIcon();
            dropoffMarker.setIcon(descriptor);
            dropoffMarker.setAnchor(0.5f, 1.f);
        }
    }

    /**
     * Set origin marker icon
     *
     */
    public void setOriginIcon(Drawable drawable) {

        if (originMarker != null) {
            // Unlike setPickupIcon, no icon size is recorded for the origin.
            originMarker.setIcon(drawableToDescriptor(drawable));
        }
    }

    /**
     * Set Pickup marker icon
     *
     */
    public void setPickupIcon(Drawable drawable) {
        if (pickupMarker != null) {
            // Records the new drawable's size so the pickup size getters match the icon on screen.
            pickupIconHeight = drawable.getIntrinsicHeight();
            pickupIconWidth = drawable.getIntrinsicWidth();
            pickupMarker.setIcon(drawableToDescriptor(drawable));
        }
    }

    /**
     * Set the marker listener
     *
     * @param markerListener the MarkerEventListener
     */
    public void setMarkerListener(MarkerEventListener markerListener) {
        this.markerListener = markerListener;
    }

    /**
     * Set walking start marker at position
     *
     * @param latLng Position
     */
    public void setWalkingStartMarker(LatLng latLng) {
        LOG.debug("Set walking start marker: " + latLng);

        if (map == null || latLng == null) {
            LOG.warning("Set walking start marker: CANCELLED");
            return;
        }

        // The old marker is removed before the icon is built, so if icon creation fails no walking
        // start marker remains.
        if (walkingStartMarker != null) {
            LOG.debug("Set walking start marker: Removing previous walking start marker");
            walkingStartMarker.remove();
            walkingStartMarker = null;
        }

        BitmapDescriptor descriptor = createWalkingStartIcon();
        if (descriptor != null) {
            // Centred anchor, and a z-index of 2 so it draws above markers left at the default
            // z-index of 0.
            walkingStartMarker = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(descriptor)
                    .anchor(0.5f, 0.5f)
                    .zIndex(2.0f));
        }
    }

    public void animateVanMarker(@NotNull Marker marker,
                                 @NotNull LatLng destination,
                                 boolean shouldAdjustPitch,
                                 long duration,
                                 @Nullable MarkerEventListener movementListener) {
        // Passing the marker in allows any marker to be animated, although placeVanMarker only
        // passes the van.
        vanAnimator.animateMarker(marker, destination, shouldAdjustPitch, duration, movementListener);
    }

    public void showFavoriteMarkersForType(@NonNull AddressType addressType, @Nullable CameraChangeCallback cameraCallBack) {
        // Always filters by distance; this affects only the dropoff type, as pickup favorites are
        // filtered by service area alone.
        showFavoriteMarkers(addressType, cameraCallBack, true);
    }
}
