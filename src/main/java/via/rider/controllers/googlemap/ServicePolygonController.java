/*
 * Draws service areas on a Google map as one world-sized dim polygon with each visible service
 * polygon cut out as a hole, plus an outline polyline per visible polygon and optional out-of-zone
 * polygons. Service-area updates fill an id-keyed polygon cache and permission map. checkLocation
 * uses them to pick the polygons that contain a location and narrow the display to the polygons
 * those origins allow. Each redraw computes holes and outlines on a single-thread executor from
 * the volatile servicePolygons list and the current screen bounds, then applies the result to map
 * objects on the main thread. The hole and shown-area fields are written from both threads, so
 * computeShownArea and applyShownAreaState are synchronized on the controller. Dimming switches
 * fill and outline colours between in-zone and out-of-zone values, animating the fills.
 */
package via.rider.controllers.googlemap;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import hinwech.neumunster.R;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.ServiceAreaEvent;
import via.rider.features.service_area.model.ServiceArea;
import via.rider.features.service_area.model.ServicePolygon;
import via.rider.frontend.entity.location.PolygonGlobalSettings;
import via.rider.frontend.entity.location.PolygonPermissions;
import via.rider.frontend.entity.location.PolylineStyle;
import via.rider.frontend.entity.location.ServicePolyline;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.ConfigManager;
import via.rider.managers.RiderConfigHolder;
import via.rider.model.ServiceAreaState;
import via.rider.util.GeoUtils;
import via.rider.util.ServiceAreaDebugger;

/**
 * Relies on the base class for activity, map and registerWithBus, which are used throughout but
 * not declared here.
 */
public class ServicePolygonController extends BaseMapController {
    protected static final ViaLogger logger = ViaLogger.getLogger(ServicePolygonController.class);
    // Outline covering almost the whole world; service areas are cut out of it as holes
    private static final List<LatLng> OUTER_BOUNDS = new ArrayList<LatLng>() {{
        // Latitude stops at ±84.999, inside the Web Mercator limit. The points just either side of
        // longitude 0 keep every edge shorter than 180 degrees, so the ring is not drawn the short
        // way around the globe.
        add(new LatLng(84.999, -179.3));
        add(new LatLng(84.999, -0.1));
        add(new LatLng(84.999, 0.1));
        add(new LatLng(84.999, 179.3));
        add(new LatLng(-84.999, 179.3));
        add(new LatLng(-84.999, 0.1));
        add(new LatLng(-84.999, -0.1));
        add(new LatLng(-84.999, -179.3));
    }};
    /**
     * One thread means shown-area computations run one at a time and finish in the order they were
     * queued.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private final int dimColor;
    private final int outZoneColor;

    private Polygon dimPolygon;
    private Polygon highlightPolygon;
    private List<Polygon> polygons;
    /**
     * Read on the executor thread by computeShownArea and replaced on the main thread, hence
     * volatile.
     */
    private volatile List<ServicePolygon> servicePolygons;
    /**
     * Polygons excluded for the current origin. They are drawn by drawOutOfZonePolygons and make
     * isInServiceArea return false; null means none are set.
     */
    private List<ServicePolygon> visiblePolygons;

    /**
     * Full list from the last service-area update, which reset restores.
     */
    private List<ServicePolygon> allPolygons;
    /**
     * Holes from the last applied state; computeShownArea compares new holes against them to
     * detect a change.
     */
    private List<List<LatLng>> holes;

    private Map<Integer, ServicePolygon> polygonsById;
    private Map<Integer, PolygonPermissions> permissionsById;
    /**
     * Location from the last checkLocation call; onServiceAreaUpdated re-checks it against the new
     * data, and reset clears it.
     */
    private LatLng lastLocation;

    private int holeCount = 0;
    /**
     * Set to UNKNOWN on the executor thread to force the next result to be applied.
     */
    private volatile ShownArea shownArea;
    private ServiceAreaState shownAreaState;
    private boolean polygonsVisible = true;
    /**
     * While true, updateDimming does nothing; clearHighlight sets it back to false.
     */
    private boolean overlayLocked = false;
    /**
     * When true, computeShownArea treats the holes as changed; every finished load clears it.
     */
    private volatile boolean cameraUnreliable = false;
    private boolean useMultipleOriginPolygons;
    private String blockedErrorMessage;

    /**
     * Screen bounds used for the next computation. Filled lazily by setPolygons and refreshed on
     * each camera move.
     */
    private LatLngBounds visibleBounds;
    private List<Polyline> polylines;
    private List<ServicePolyline> styledPolylines;

    /**
     * Resolves both fill colours once; setPolygonZone compares against them to choose animation
     * endpoints.
     */
    public ServicePolygonController(Activity activity, GoogleMap map) {
        super(activity, map);
        dimColor = ContextCompat.getColor(activity, R.color.colorDimMap);
        outZoneColor = ContextCompat.getColor(activity, R.color.colorOutZoneMap);
    }

    /**
     * Does work only when out-of-zone polygons are drawn or the shown list differs from the full
     * list, then clears them and redraws everything. lastLocation is cleared in every case.
     */
    public void reset() {

        if (!ListUtils.isEmpty(polygons) || !ListUtils.safeEquals(servicePolygons, allPolygons)) {

            // With visiblePolygons null and polygons null, drawOutOfZonePolygons draws nothing
            // after the reload.
            visiblePolygons = null;

            if (polygons != null) {
                for (Polygon polygon : polygons) {
                    polygon.remove();
                }
                polygons = null;
            }

            if (polylines != null) {
                for (Polyline polyline : polylines) {
                    polyline.remove();
                }
                polylines = null;
            }

            if (allPolygons != null) {
                // Queues an async recompute with every polygon from the last update.
                setPolygons(allPolygons);
            }
        }

        lastLocation = null;
    }

    public void setShownArea(ShownArea shownArea) {
        this.shownArea = shownArea;
    }

    /**
     * The flag is set first so refreshVisibility keeps the choice after later loads. Map objects
     * change only when the dim polygon exists and is hidden, so repeated calls do nothing.
     */
    void showPolygons() {
        polygonsVisible = true;
        if (dimPolygon != null && !dimPolygon.isVisible()) {
            dimPolygon.setVisible(true);

            if (!ListUtils.isEmpty(polygons)) {
                for (Polygon polygon : polygons) {
                    polygon.setVisible(true);
                }
            }

            if (!ListUtils.isEmpty(styledPolylines)) {
                for (ServicePolyline styledPolyline : styledPolylines) {
                    styledPolyline.setVisible(true);
                }
            }

        }
    }

    /**
     * Permissions and settings are replaced only when global settings are present; otherwise the
     * previous ones stay.
     */
    @SuppressLint("UseSparseArrays")
    public void onServiceAreaUpdated(@NonNull final ServiceArea serviceArea) {

        PolygonGlobalSettings polygonGlobalSettings = serviceArea.getGlobalSettings();
        if (polygonGlobalSettings != null) {
            permissionsById = polygonGlobalSettings.getPolygonPermissionsMap();
            blockedErrorMessage = polygonGlobalSettings.getDestinationBlockedErrorMessage();
            useMultipleOriginPolygons = polygonGlobalSettings.isUseMultipleOriginPolygons();
        }

        final List<ServicePolygon> servicePolygons = serviceArea.getPolygonList();
        List<ServicePolygon> nonNullPolygons = new ArrayList<>();
        // Null entries are dropped so later loops can dereference every element.
        for (ServicePolygon servicePolygon : servicePolygons) {
            if (servicePolygon != null) {
                nonNullPolygons.add(servicePolygon);
            }
        }
        this.servicePolygons = nonNullPolygons;
        // Same list instance, so reset sees no difference until setPolygons or checkLocation
        // replaces servicePolygons.
        this.allPolygons = this.servicePolygons;

        this.polygonsById = new HashMap<>();
        // The cache is built from getAllPolygons, not the display list, and filled synchronously
        // before permissions are used. A duplicate id keeps the later polygon.
        io.reactivex.Observable.fromIterable(serviceArea.getAllPolygons()).blockingForEach(this::cachePolygon);

        final RiderConfigHolder riderConfigHolder = RiderConfigHolder.getInstance();
        riderConfigHolder.setServicePolygons(polygonsById);

        // When the last location still resolves, checkLocation has already narrowed the display if
        // allowed polygons exist, so drawing the full list is skipped.
        if (this.lastLocation != null && checkLocation(this.lastLocation)) {
            return;
        }

        setPolygons(servicePolygons);
    }

    /**
     * Declared to throw so it fits the Rx consumer used by blockingForEach.
     */
    private void cachePolygon(final ServicePolygon servicePolygon) throws Exception {
        polygonsById.put(servicePolygon.getId(), servicePolygon);
    }

    /**
     * Posts a bound request, refreshes the screen bounds and queues a recompute. The polygon list
     * only affects resolveShownArea; the holes always come from the servicePolygons field.
     */
    public void onCameraMoved(CameraPosition cameraPosition) {

        registerWithBus(new ServiceAreaEvent(ServiceAreaEvent.PolygonEvent.GET_SERVICE_BOUND));

        visibleBounds = getVisibleBounds();

        // Above zoom 16.5 an empty list is passed as null, which resolveShownArea maps to
        // WHOLE_WORLD just as it would an empty list. Nothing is queued while servicePolygons is
        // null.
        if (cameraPosition.zoom > 16.5F && !ListUtils.isEmpty(servicePolygons)) {
            loadShownArea(map, servicePolygons, null, visibleBounds);
        } else if (cameraPosition.zoom > 16.5F && servicePolygons != null) {
            loadShownArea(map, null, null, visibleBounds);
        } else if (servicePolygons != null) {
            loadShownArea(map, servicePolygons, null, visibleBounds);
        }
    }

    public boolean checkLocation(LatLng location) {

        // Stored before the guards so a later service-area update can retry this location.
        lastLocation = location;

        if (permissionsById == null || hasNoPolygons()) {
            return false;
        }

        // No scheduler is involved, so this runs synchronously on the calling thread; any error
        // becomes an empty list.
        List<ServicePolygon> originPolygons = findPolygonsForLocation(location).onErrorReturnItem(new ArrayList<>()).blockingGet();


        // A location inside no usable origin polygon leaves the display unchanged.
        if (ListUtils.isEmpty(originPolygons)) {
            ServiceAreaDebugger.logOriginPolygons();
            return false;
        }

        List<ServicePolygon> servicePolygons = getAllowedPolygons(originPolygons)
                .onErrorReturnItem(new ArrayList<>())
                .blockingGet();

        // Single-origin mode records the polygons the origin excludes; multi-origin mode excludes
        // none.
        if (!useMultipleOriginPolygons) {

            visiblePolygons = getExcludedPolygons(originPolygons)
                    .onErrorReturnItem(new ArrayList<>())
                    .blockingGet();

        } else {
            visiblePolygons = new ArrayList<>();
        }

        // True is still returned when no allowed polygons exist; the display is then left as it
        // was.
        if (!servicePolygons.isEmpty()) {
            setPolygons(servicePolygons);

            ServiceAreaDebugger.updateServiceAreas(servicePolygons);

            ServiceAreaDebugger.logOriginPolygons();
        }

        return true;
    }

    @Nullable
    public ServicePolygon findPolygon(LatLng from, boolean needToTakeIntoAccountManualSelection) {
        Collection<ServicePolygon> values = polygonsById == null ? null : polygonsById.values();
        return findPolygonIn(from, needToTakeIntoAccountManualSelection, values);
    }

    /**
     * A containing polygon with manual whitelist selection returns at once when the flag is set;
     * otherwise the last containing polygon in iteration order wins. For example, if A and then B
     * both contain the point and neither is manual, B is returned. The guard checks the cache, not
     * values, so an empty cache gives null for any collection.
     */
    public ServicePolygon findPolygonIn(LatLng from, boolean needToTakeIntoAccountManualSelection, Collection<ServicePolygon> values) {
        ServicePolygon retval = null;
        if (!hasNoPolygons() && from != null) {
            for (ServicePolygon servicePolygon : values) {
                if (!ListUtils.isEmpty(servicePolygon.getLatLngList()) &&
                        PolyUtil.containsLocation(from, servicePolygon.getLatLngList(), false)) {
                    if (servicePolygon.isManualWhitelistSelection() && needToTakeIntoAccountManualSelection) {
                        logger.debug("getPolygonByLocation: return polygon polygon.getId(): " + servicePolygon.getId());
                        return servicePolygon;
                    } else {
                        logger.debug("getPolygonByLocation: else polygon.getId(): " + servicePolygon.getId());
                        retval = servicePolygon;
                    }
                }
            }
        }
        logger.debug("getPolygonByLocation: return polygon retval: " + (retval != null ? retval.getId() : "null"));
        return retval;

    }

    @Nullable
    public List<ServicePolygon> getPolygons() {
        if (hasNoPolygons()) {
            return null;
        }

        return new ArrayList<>(polygonsById.values());
    }

    /**
     * Mirrors showPolygons; map objects change only when the dim polygon exists and is visible.
     */
    void hidePolygons() {
        polygonsVisible = false;
        if (dimPolygon != null && dimPolygon.isVisible()) {
            dimPolygon.setVisible(false);

            if (!ListUtils.isEmpty(polygons)) {
                for (Polygon polygon : polygons) {
                    polygon.setVisible(false);
                }
            }

            if (!ListUtils.isEmpty(styledPolylines)) {
                for (ServicePolyline styledPolyline : styledPolylines) {
                    styledPolyline.setVisible(false);
                }
            }
        }
    }

    /**
     * Hides and removes the highlight polygon and unlocks dimming updates.
     */
    public void clearHighlight() {
        hideHighlight();
        overlayLocked = false;
        if (highlightPolygon != null) {
            highlightPolygon.remove();
            highlightPolygon = null;
        }
    }

    public boolean isCameraInServiceArea() {
        // Reads the camera from GoogleMap, so it must run on the main thread.
        return isInServiceArea(map.getCameraPosition().target);
    }

    /**
     * True only when the location lies in some current service polygon and in none of the excluded
     * visiblePolygons.
     */
    public boolean isInServiceArea(final LatLng location) {
        return !isInExcludedArea(location)
                && GeoUtils.isInPolygons(servicePolygons, GeoUtils.latLngToPolygonPoint(location));
    }

    public boolean hasNoPolygons() {
        return polygonsById == null || polygonsById.values().isEmpty();
    }

    /**
     * The non-null copy is stored before loading because computeShownArea reads the field. The
     * original list is passed only for resolveShownArea.
     */
    public void setPolygons(@NonNull List<ServicePolygon> polygonList) {

        List<ServicePolygon> nonNullPolygons = new ArrayList<>();

        if (visibleBounds == null) {
            visibleBounds = getVisibleBounds();
        }

        for (ServicePolygon servicePolygon : polygonList) {
            if (servicePolygon != null) {
                nonNullPolygons.add(servicePolygon);
            }
        }
        this.servicePolygons = nonNullPolygons;

        loadShownArea(map, polygonList, null, visibleBounds);

        // Posted immediately, before the async result has been drawn.
        registerWithBus(new ServiceAreaEvent(ServiceAreaEvent.PolygonEvent.SERVICE_AREA_LOADED));
    }

    /**
     * Animates every fill toward the in-zone or out-of-zone colour. Outlines take their style
     * colour in zone and the plain out-of-zone border colour outside it.
     */
    public void updateDimming(boolean newCameraPositionInServiceZone) {
        if (overlayLocked) {
            return;
        }

        if (dimPolygon != null) {
            setPolygonZone(dimPolygon, newCameraPositionInServiceZone);
        }

        if (polygons != null) {
            for (Polygon polygon : polygons) {
                setPolygonZone(polygon, newCameraPositionInServiceZone);
            }
        }

        if (!ListUtils.isEmpty(styledPolylines)) {
            if (newCameraPositionInServiceZone) {
                updatePolylineColors(R.color.dim_map_border_color, true);
            } else {
                updatePolylineColors(R.color.colorOutOfZoneBorder, false);
            }
        }
    }

    /**
     * The start colour is always the opposite state. For example, true animates from outZoneColor
     * to dimColor. A polygon already at the target colour is left alone.
     */
    private void setPolygonZone(Polygon polygon, boolean newCameraPositionValue) {
        int fromColor = newCameraPositionValue ? outZoneColor : dimColor;
        int toColor = newCameraPositionValue ? dimColor : outZoneColor;
        if (polygon.getFillColor() != toColor) {
            animateFillColor(fromColor, toColor, polygon);
        }
    }

    private void animateFillColor(int fromColor, int toColor, Polygon polygon) {
        // ArgbEvaluator interpolates each colour channel separately over 400 ms.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        colorAnimation.setDuration(400);
        colorAnimation.addUpdateListener(animator -> {
            polygon.setFillColor((Integer) animator.getAnimatedValue());
        });
        colorAnimation.start();
    }

    /**
     * Entries whose map polyline was never created are skipped.
     */
    private void updatePolylineColors(int defaultColorRes, boolean applyStyleColor) {
        for (ServicePolyline polyline : styledPolylines) {
            Polyline polylineObject = polyline.getPolyline();
            PolylineStyle style = polyline.getStyle();
            if (polylineObject == null) {
                continue;
            }
            if (applyStyleColor && style != null) {
                applyPolylineColor(polylineObject, style, defaultColorRes);
            } else {
                polylineObject.setColor(ContextCompat.getColor(activity, defaultColorRes));
            }
        }
    }

    @SuppressLint("CheckResult")
    private void loadShownArea(GoogleMap map, List<ServicePolygon> polygonList, List<LatLng> excludedPolygons, LatLngBounds bounds) {
        io.reactivex.Observable.<ServiceAreaState>create(emitter -> emitShownArea(bounds, polygonList, excludedPolygons, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(executor))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(state -> onShownAreaLoaded(map, state), e -> onShownAreaError(e));
    }

    /**
     * Emits one state and never completes. An exception thrown here reaches onShownAreaError
     * through create's error routing.
     */
    private void emitShownArea(LatLngBounds bounds, List polygonList, List excludedPolygons, io.reactivex.ObservableEmitter emitter) throws Exception {
        ServiceAreaState areaState = computeShownArea(bounds, polygonList, excludedPolygons);
        emitter.onNext(areaState);
    }

    private void onShownAreaLoaded(GoogleMap map, ServiceAreaState state) throws Exception {
        ShownArea newShownArea = state.getShownArea();
        // Applies only when the shown area or the state object differs from the last applied one.
        if (shownArea != newShownArea || !Objects.equals(shownAreaState, state)) {
            applyShownArea(state, map);
        }

        // Runs on every load so new objects follow the current show or hide choice.
        refreshVisibility();
        drawOutOfZonePolygons();
        this.cameraUnreliable = false;
    }

    /**
     * Reapplies the stored flag. Because show and hide only act on a state change, objects created
     * with the dim polygon's visibility stay consistent.
     */
    private void refreshVisibility() {
        if (polygonsVisible) {
            showPolygons();
        } else {
            hidePolygons();
        }
    }

    /**
     * Keeps the existing overlay but still settles visibility, draws out-of-zone polygons and
     * clears the camera flag.
     */
    private void onShownAreaError(Throwable throwable) throws Exception {
        logger.warning("Something went wrong dimming service area", throwable);

        refreshVisibility();
        drawOutOfZonePolygons();
        this.cameraUnreliable = false;
    }

    /**
     * Old polylines are collected first and removed only after the new ones exist, so outlines
     * stay on screen throughout the swap.
     */
    private void applyShownArea(ServiceAreaState areaState, GoogleMap map) {
        List<List<LatLng>> holes = areaState.getHoles();
        List<Polyline> previousPolylines = new ArrayList<>();
        if (!ListUtils.isEmpty(styledPolylines)) {
            previousPolylines = io.reactivex.Observable.fromIterable(styledPolylines).filter(styledPolyline -> styledPolyline.getPolyline() != null).map(ServicePolyline::getPolyline).toList().blockingGet();
        }

        // The dim polygon is created once and reused; only its fill and holes change later. It
        // must exist before createPolylines, because createBaseOptions reads its visibility.
        if (dimPolygon == null) {
            dimPolygon = map.addPolygon(new PolygonOptions()
                    .addAll(OUTER_BOUNDS)
                    .geodesic(true)
                    .strokeWidth(0)
                    .fillColor(getFillColor()));
        } else {
            dimPolygon.setFillColor(getFillColor());
        }

        // Holes are pushed to the map only when they differ, avoiding a redraw of the whole-world
        // polygon.
        if (!dimPolygon.getHoles().equals(holes)) {
            logger.debug("setHoles");
            dimPolygon.setHoles(holes);
        }

        List<ServicePolyline> lines = areaState.getLines();
        if (!ListUtils.isEmpty(lines)) {
            createPolylines(lines);
        }

        removePolylines(previousPolylines);

        applyShownAreaState(areaState);

    }

    private void removePolylines(List<Polyline> previousPolylines) {
        if (previousPolylines != null) {
            for (Polyline previousPartialPolyline : previousPolylines) {
                previousPartialPolyline.remove();
            }
        }
    }

    /**
     * Draws only when excluded polygons are set and none are drawn yet. Later changes to
     * visiblePolygons appear only after reset clears polygons.
     */
    private void drawOutOfZonePolygons() {
        if (visiblePolygons != null && polygons == null) {
            polygons = new ArrayList<>();
            for (ServicePolygon polygon : visiblePolygons) {
                Polygon googlePolygon = map.addPolygon(new PolygonOptions()
                        .fillColor(getFillColor())
                        .visible(polygonsVisible)
                        .strokeWidth(ConfigManager.LocationConfigs.getPolygonBorderWidth())
                        .strokeColor(ContextCompat.getColor(activity, R.color.colorOutOfZoneBorder))
                        .addAll(polygon.getLatLngList()));
                polygons.add(googlePolygon);
            }

        }
    }

    /**
     * Synchronized with computeShownArea so the background thread never sees holes, holeCount and
     * shownArea half updated.
     */
    private synchronized void applyShownAreaState(ServiceAreaState areaState) {
        if (areaState.getHoles() != null) {
            holeCount = areaState.getHoles().size();
            holes = areaState.getHoles();
        } else {
            holeCount = 0;
            holes = null;
        }
        shownArea = areaState.getShownArea();
        shownAreaState = areaState;
    }

    /**
     * Replaces the tracked list; the previous map polylines are removed by applyShownArea.
     */
    private void createPolylines(List<ServicePolyline> lines) {
        styledPolylines = new ArrayList<>();
        for (ServicePolyline polyline : lines) {
            styledPolylines.add(createStyledPolyline(polyline));
        }
    }

    /**
     * Fills in the given ServicePolyline's map polyline and returns the same instance.
     */
    private ServicePolyline createStyledPolyline(ServicePolyline polyline) {

        PolylineStyle style = polyline.getStyle();

        PolylineOptions polylineOptions = createBaseOptions(style);

        List<LatLng> polylineBounds = polyline.getPolylineBounds();

        polylineOptions.addAll(polylineBounds);

        // Repeats the first point to close the ring, since a polyline is not closed on its own.
        // computeVisibleAreas only builds lines from non-empty point lists, so index 0 exists.
        polylineOptions.add(polylineBounds.get(0));

        polyline.setPolyline(map.addPolyline(polylineOptions));
        return polyline;
    }

    /**
     * Starts from the configured border colour and width with the dim polygon's visibility; a
     * style may override colour, width and pattern. zIndex 1 draws styled lines above objects at
     * the default zIndex 0.
     */
    private PolylineOptions createBaseOptions(PolylineStyle style) {

        PolylineOptions lineOptions = new PolylineOptions().color(getBorderColor())
                .width(ConfigManager.LocationConfigs.getPolygonBorderWidth())
                .visible(dimPolygon.isVisible());

        if (style != null) {
            applyOptionsColor(lineOptions, style);
            applyPolylineWidth(lineOptions, style);
            applyPolylinePattern(lineOptions, style);

            lineOptions.zIndex(1);
        }

        return lineOptions;
    }

    /**
     * Only the DOT pattern is recognised; any other value leaves a solid line.
     */
    private void applyPolylinePattern(PolylineOptions polylineOptions, PolylineStyle style) {
        String patternConfig = style.getPattern();
        List<PatternItem> pattern = null;
        if (PolylineStyle.PolylinePattern.DOT.name().equals(patternConfig)) {
            pattern = Collections.singletonList(new Dot());
        }

        if (!ListUtils.isEmpty(pattern)) {
            polylineOptions.pattern(pattern);
        }
    }

    /**
     * A null result keeps the configured default width.
     */
    private void applyPolylineWidth(PolylineOptions polylineOptions, PolylineStyle style) {
        Integer width = ObjectUtils.resolveOrNull(() -> style.getThickness().getGoogleMaps());
        if (width != null) {
            polylineOptions.width(width);
        }
    }

    /**
     * An unparsable colour is logged and leaves the polyline's colour unchanged; an empty one
     * falls back to the default resource.
     */
    private void applyPolylineColor(Polyline polyline, PolylineStyle polylineStyle, int defaultColorRes) {
        String colorHex = polylineStyle.getColor();
        if (!TextUtils.isEmpty(colorHex)) {
            try {
                polyline.setColor(Color.parseColor(colorHex));
            } catch (Exception ex) {
                logger.warning("Failed to parse polyline color: " + colorHex);
            }
        } else {
            polyline.setColor(ContextCompat.getColor(activity, defaultColorRes));
        }
    }

    /**
     * The style colour is used only while the camera is in the service area; otherwise the colour
     * from getBorderColor stays.
     */
    private void applyOptionsColor(PolylineOptions polylineOptions, PolylineStyle style) {
        String colorHex = style.getColor();
        if (!TextUtils.isEmpty(colorHex) && isCameraInServiceArea()) {
            try {
                polylineOptions.color(Color.parseColor(colorHex));
            } catch (Exception ex) {
                logger.warning("Failed to parse polyline color: " + colorHex);
            }
        }
    }

    /**
     * In single-origin mode an origin is rejected when any polygon containing the location is in
     * its excluded-origin list. For example, with the location in polygons 1 and 2, where 1
     * excludes origin 2, polygon 1 is rejected.
     */
    private boolean isOriginAllowed(List<Integer> polygonIds, Integer originId) {

        return useMultipleOriginPolygons ||
                ListUtils.listDoesNotContainAny(
                        permissionsById.get(originId).getExcludedOriginPolygonIds(),
                        polygonIds);
    }

    /**
     * Collects the ids of every cached polygon that contains the location. The result is returned
     * as a Single so callers can map errors to an empty list.
     */
    private Single<List<ServicePolygon>> findPolygonsForLocation(LatLng location) {
        List<Integer> polygonIds = io.reactivex.Observable.fromIterable(polygonsById.values())
                .filter(servicePolygon -> PolyUtil.containsLocation(location, servicePolygon.getLatLngList(), false))
                .map(ServicePolygon::getId)
                .toList()
                .blockingGet();

        // The debug path repeats the containment test to report whole polygons, not ids.
        if (ServiceAreaDebugger.isDebugInfoEnabled()) {

            ServiceAreaDebugger.updateContainingPolygons(
                    io.reactivex.Observable.fromIterable(polygonsById.values())
                            .filter(serviceAreaPolygon -> PolyUtil.containsLocation(location, serviceAreaPolygon.getLatLngList(), false))
                            .toList()
                            .blockingGet()
            );

            ServiceAreaDebugger.setUseMultipleOriginPolygons(useMultipleOriginPolygons);
        }

        // In multi-origin mode every containing polygon must have permissions with allowed ids.
        // For example, containing ids [3, 5] where only 3 qualifies gives 2 against 1, so an empty
        // list is returned.
        if (useMultipleOriginPolygons && polygonIds.size() != io.reactivex.Observable.fromIterable(polygonIds)
                .filter(permissionsById::containsKey)
                .map(permissionsById::get)
                .filter(permissions -> !ListUtils.isEmpty(permissions.getAllowedPolygonIds()))
                .toList()
                .blockingGet()
                .size()) {
            return Single.just(new ArrayList<>());
        }

        // takeUntil stops after the first emitted item when useMultipleOriginPolygons is false, so
        // single-origin mode yields at most one origin, the first in map order.
        return io.reactivex.Observable.fromIterable(polygonIds)
                .filter(permissionsById::containsKey)
                .filter(filteredId -> isOriginAllowed(polygonIds, filteredId))
                .map(polygonsById::get)
                .takeUntil(filteredPolygon -> !useMultipleOriginPolygons)
                .toList();
    }

    /**
     * Colour follows the camera target, so the map must be readable from the calling thread.
     */
    private int getBorderColor() {
        return isCameraInServiceArea() ? ContextCompat.getColor(activity, R.color.dim_map_border_color) :
                ContextCompat.getColor(activity, R.color.colorOutOfZoneBorder);
    }

    private int getFillColor() {
        return isCameraInServiceArea() ? ContextCompat.getColor(activity, R.color.colorDimMap) :
                ContextCompat.getColor(activity, R.color.colorOutZoneMap);
    }

    /**
     * Runs on the executor. Holes come from a copy of the servicePolygons field, since the main
     * thread may replace it; originAreas only feeds resolveShownArea.
     */
    private synchronized ServiceAreaState computeShownArea(LatLngBounds bounds, List<ServicePolygon> originAreas, List<LatLng> excludedAreas) {

        Pair<List<List<LatLng>>, List<ServicePolyline>> visibleAreas = computeVisibleAreas(new ArrayList<>(servicePolygons), bounds);

        List<List<LatLng>> holesBounds = visibleAreas.first;
        List<ServicePolyline> styledBounds = visibleAreas.second;

        if (holesBounds != null) {
            // Setting UNKNOWN makes the new state differ from the field, because resolveShownArea
            // never returns UNKNOWN, so onShownAreaLoaded reapplies it.
            if (!ListUtils.safeEquals(holes, holesBounds) || cameraUnreliable) {
                shownArea = ShownArea.UNKNOWN;
                logger.debug("getShownAreaBounds: holesBounds has changed or camera position unreliable");
            }
        } else {
            holeCount = 0;
            holes = null;
        }

        return new ServiceAreaState(holesBounds, styledBounds, resolveShownArea(originAreas, excludedAreas));
    }

    /**
     * Builds a bounding box for each polygon with points and keeps those whose box meets the
     * screen bounds.
     */
    private Pair<List<List<LatLng>>, List<ServicePolyline>> computeVisibleAreas(Collection<ServicePolygon> servicePolygons, LatLngBounds bounds) {

        List<List<LatLng>> holeBounds = new ArrayList<>();

        List<ServicePolyline> styledPolylines = new ArrayList<>();

        if (!ListUtils.isEmpty(servicePolygons)) {
            for (ServicePolygon servicePolygon : servicePolygons) {
                List<LatLng> latLngList = servicePolygon.getLatLngList();
                if (ListUtils.isEmpty(latLngList)) {
                    continue;
                }
                LatLngBounds.Builder holeBoundaryBuilder = LatLngBounds.builder();
                for (LatLng coords : latLngList) {
                    holeBoundaryBuilder.include(coords);
                }
                LatLngBounds currentHoleBoundary = holeBoundaryBuilder.build();

                // contains compares lists by their points, but only non-overlay lists are added,
                // so the duplicate check only catches repeats of those.
                boolean inBounds = boundsIntersect(currentHoleBoundary, bounds) && !holeBounds.contains(latLngList);
                if (inBounds) {

                    // Overlay polygons get an outline but no hole, so they stay dimmed.
                    if (!servicePolygon.isOverlay()) {
                        holeBounds.add(latLngList);
                    }

                    styledPolylines.add(new ServicePolyline(servicePolygon.getStyle(), latLngList));
                }
                logger.debug(String.format("getVisibleAreasBounds: %1$s with id %2$s is %3$s service zone", servicePolygon.getLabel(), servicePolygon.getId(), inBounds ? "in" : "not in"));
            }
        }

        return new Pair<>(holeBounds, styledPolylines);
    }

    /**
     * Maps the display's top-right and bottom-left pixels to coordinates using the full display
     * size, not the map view.
     */
    private LatLngBounds getVisibleBounds() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        Point gtr = new Point(displaySize.x, 0);
        Point btl = new Point(0, displaySize.y);
        try {
            LatLng ne = map.getProjection().fromScreenLocation(gtr);
            LatLng sw = map.getProjection().fromScreenLocation(btl);
            return new LatLngBounds(sw, ne);
        } catch (IllegalArgumentException ex) {
            ViaRiderApplication.getInstance2().getExceptionHandler().logException(ex);
            return LatLngBounds.builder().include(new LatLng(0, 0)).build();
        }
    }

    // True when the two bounding boxes overlap
    private boolean boundsIntersect(LatLngBounds first, LatLngBounds second) {
        try {
            // Comparisons are inclusive, so touching edges count. For example, latitudes 10 to 12
            // and 12 to 14 meet, provided the longitudes also overlap.
            return first.northeast.latitude >= second.southwest.latitude
                    && first.southwest.latitude <= second.northeast.latitude
                    && first.northeast.longitude >= second.southwest.longitude
                    && first.southwest.longitude <= second.northeast.longitude;
        } catch (IllegalArgumentException ex) {
            logger.warning("Error: ", ex);
            return false;
        }
    }

    /**
     * Flattens the excluded ids of every origin and drops ids missing from the cache. An id listed
     * by two origins appears twice; origins here always have permissions because
     * findPolygonsForLocation filtered on them.
     */
    private Single<List<ServicePolygon>> getExcludedPolygons(List<ServicePolygon> originPolygons) {
        return io.reactivex.Observable.fromIterable(originPolygons)
                .flatMapIterable(toExclude -> permissionsById.get(toExclude.getId()).getExcludedPolygonIds())
                .filter(polygonsById::containsKey)
                .map(polygonsById::get)
                .toList();
    }

    /**
     * Same as getExcludedPolygons but with each origin's allowed ids.
     */
    private Single<List<ServicePolygon>> getAllowedPolygons(List<ServicePolygon> originPolygons) {
        return io.reactivex.Observable.fromIterable(originPolygons)
                .flatMapIterable(toCheck -> permissionsById.get(toCheck.getId()).getAllowedPolygonIds())
                .filter(polygonsById::containsKey)
                .map(polygonsById::get)
                .toList();
    }

    private void hideHighlight() {
        if (highlightPolygon != null && highlightPolygon.isVisible()) {
            highlightPolygon.setVisible(false);
        }
    }

    /**
     * Origins with exclusions give VISIBLE_AREA, origins alone give FAR_AREA, and no origins give
     * WHOLE_WORLD. For example, one origin and a null exclusion list gives FAR_AREA.
     */
    private ShownArea resolveShownArea(List<ServicePolygon> originPolygons, List<LatLng> excludedPolygons) {
        if (!ListUtils.isEmpty(originPolygons) && !ListUtils.isEmpty(excludedPolygons)) {
            return ShownArea.VISIBLE_AREA;
        } else if (!ListUtils.isEmpty(originPolygons) && ListUtils.isEmpty(excludedPolygons)) {
            return ShownArea.FAR_AREA;
        } else {
            return ShownArea.WHOLE_WORLD;
        }
    }

    /**
     * False when no excluded polygons are set.
     */
    private boolean isInExcludedArea(LatLng location) {
        return !ListUtils.isEmpty(visiblePolygons) &&
                GeoUtils.isInPolygons(visiblePolygons, GeoUtils.latLngToPolygonPoint(location));
    }


    /**
     * UNKNOWN is never produced by resolveShownArea; computeShownArea sets it only to force the
     * next state to be applied.
     */
    public enum ShownArea {
        WHOLE_WORLD,
        VISIBLE_AREA,
        FAR_AREA,
        UNKNOWN
    }
}
