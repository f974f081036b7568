/*
 * Keeps the map's point-of-interest markers in step with the camera: each camera change picks the
 * POIs inside the visible region, projects them to screen pixels and, depending on zoom, hides all
 * markers, thins out overlapping ones or shows them all. Selection runs on the computation
 * scheduler, while every marker and projection call is sent to the Android main thread. State
 * lives in the shared PoiDataRepository: the entity map, the marker map keyed by position, the
 * merged-location list that drives the count shown on icons, and bitmap caches. A newer camera
 * change disposes the run still in progress, so only the latest region is applied.
 */
package via.rider.controllers.googlemap;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import hinwech.neumunster.R;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import via.rider.AlphaValues;
import via.rider.ViaRiderApplication;
import via.rider.components.map.AccessibilityPoiIconView;
import via.rider.components.map.PoiIconView;
import via.rider.components.map.PoiTextMarkerView;
import via.rider.components.map.PoiTypeIconView;
import via.rider.features.splash.usecase.entry_points.FeatureToggleEntryPoint;
import via.rider.frontend.entity.location.poi.PoiType;
import via.rider.frontend.entity.location.poi.StationAccessibilityStatus;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.interfaces.CameraChangeCallback;
import via.rider.managers.MapZoomManager;
import via.rider.repository.LocalFeatureToggleRepository;
import via.rider.repository.PoiDataRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.BitmapUtils;
import via.rider.util.FontUtils;
import via.rider.util.MapUtils;

public class PoiMarkerController extends BaseMapController {
    /**
     * Read on each camera change to decide whether the POI overlay is shown at all.
     */
    private LocalFeatureToggleRepository featureToggleRepository;
    private static final ViaLogger logger = ViaLogger.getLogger(PoiMarkerController.class);
    /**
     * Holds the run in progress so that the next camera change can dispose it before starting
     * another.
     */
    private Disposable poiUpdateDisposable;
    /**
     * Starts false, so isAtMaxZoom is false and no marker is shown until
     * setPoiMarkersVisible(true) is called.
     */
    private boolean poiMarkersVisible;

    public PoiMarkerController(Activity activity, GoogleMap map) {
        super(activity, map);
        this.featureToggleRepository = FeatureToggleEntryPoint.get().getLocalFeatureToggleRepository();
    }

    /**
     * Fades a marker in over 400 ms after the given delay, so a batch of new markers can appear
     * one after another.
     */
    private void addMarkerWithAnimation(Marker marker, long delay) {
        logger.debug("DISABLED PICKUP BUTTON: addMarkerWithAnimation() start");
        // Alpha is set to zero before the animator starts, so the marker does not flash at full
        // opacity during the start delay.
        marker.setVisible(true);
        marker.setAlpha(0.0f);
        Animator animator = ObjectAnimator.ofFloat(marker, "alpha", AlphaValues.TRANSPARENT.floatValue(), AlphaValues.OPAQUE.floatValue());
        animator.setStartDelay(delay);
        animator.setDuration(400).start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                PoiMarkerController.logger.debug("DISABLED PICKUP BUTTON: addMarkerWithAnimation() end");
            }
        });
    }

    /**
     * Creates one marker with its icon for the current zoom tier and registers it in the
     * repository; updatePoiMarker relies on that entry to refresh the marker later instead of
     * adding a second one.
     */
    private void addPoiMarker(LatLng poiPosition, long delay) {
        BitmapDescriptor bitmapDescriptor = getPoiIcon(poiPosition);
        MarkerOptions markerOptions = new MarkerOptions().position(poiPosition).zIndex(AlphaValues.OPAQUE).anchor(0.5f, 0.5f).icon(bitmapDescriptor);
        Marker marker = this.map.addMarker(markerOptions);
        PoiEntity poiEntity = PoiDataRepository.INSTANCE.getPoiEntity(poiPosition);
        // Icon POIs get a spoken title for screen readers and a bottom-center anchor, so the pin
        // tip sits on the location; text POIs stay centered.
        if (poiEntity != null && !poiEntity.isTextOnMap()) {
            marker.setTitle(ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.talkback_poi_marker_title, new Object[]{poiEntity.getTitle(), poiEntity.getDescription()}));
            marker.setAnchor(0.5f, 1.0f);
        }
        // Below the maximum zoom, or while markers are switched off, the marker is still created
        // but kept hidden, ready for later updates.
        if (isAtMaxZoom()) {
            addMarkerWithAnimation(marker, delay);
        } else {
            marker.setVisible(false);
        }
        logger.debug("Adding poi marker " + marker.getPosition().toString());
        PoiDataRepository.INSTANCE.getPoiMarkers().put(poiPosition, marker);
    }

    @SuppressLint({"CheckResult"})
    private Completable filterAndShowPois(final List<LatLng> poiLocations, final Map<LatLng, Point> poiLocationsMapsXYCoordinationsMap) {
        final int overlapThreshold = getOverlapThreshold();
        return io.reactivex.Observable.fromCallable(() -> findPoisToShow(poiLocations, poiLocationsMapsXYCoordinationsMap, overlapThreshold))
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(poisToShow -> addPoiMarkers(poisToShow));
    }

    // Keeps one POI per crowded screen area: same-type icons are merged, text POIs give way to the other one.
    private List<LatLng> removeOverlappingPois(List<LatLng> locations, Map<LatLng, Point> map, int overlapThreshold) {
        // Order of the input decides which POI wins: a location already kept is compared with each
        // later one. Example with A before B, overlapping: same type and neither text means A
        // stays, B is dropped and A is added once to the merged list; only A is text means A is
        // removed and B kept; only B is text means B is dropped; both text means both are dropped.
        List<LatLng> poisToShow = new ArrayList<>();
        List<LatLng> mergedLocations = new ArrayList<>();
        for (LatLng currentLocation : locations) {
            boolean isCurrentOverlapping = false;
            List<LatLng> poisToRemove = new ArrayList<>();
            for (LatLng locationToAdd : poisToShow) {
                PoiEntity poiEntityToAdd = PoiDataRepository.INSTANCE.getMapPoiEntities().get(locationToAdd);
                PoiEntity currentPoiEntity = PoiDataRepository.INSTANCE.getMapPoiEntities().get(currentLocation);
                // Pairs whose entity is missing are never treated as overlapping, so both stay in
                // the list.
                if (poiEntityToAdd != null && currentPoiEntity != null) {
                    boolean isTextOnMapPoiExists = poiEntityToAdd.isTextOnMap() || currentPoiEntity.isTextOnMap();
                    boolean bothPoisAreOfSameType = poiEntityToAdd.getPoiType().equals(currentPoiEntity.getPoiType());
                    boolean isOverlapping = isOverlapping(currentLocation, locationToAdd, map, overlapThreshold);
                    if (isOverlapping && (bothPoisAreOfSameType || isTextOnMapPoiExists)) {
                        if (!isTextOnMapPoiExists) {
                            mergedLocations.add(locationToAdd);
                            isCurrentOverlapping = true;
                            break;
                        }
                        if (poiEntityToAdd.isTextOnMap()) {
                            logger.debug("samtest adding poisToRemove: " + locationToAdd + " desc: " + poiEntityToAdd.getTitle() + " textonmap:" + poiEntityToAdd.isTextOnMap());
                            poisToRemove.add(locationToAdd);
                        }
                        if (currentPoiEntity.isTextOnMap()) {
                            logger.debug("samtest adding poisToRemove: " + currentLocation + " desc: " + currentPoiEntity.getTitle() + " textonmap:" + currentPoiEntity.isTextOnMap());
                            poisToRemove.add(currentLocation);
                            isCurrentOverlapping = true;
                            break;
                        }
                        // Only the already kept POI shows text: the current one is kept and the search stops.
                        break;
                    }
                }
            }
            // Removal runs after the inner loop, so the list is not changed while it is being
            // iterated.
            if (!isCurrentOverlapping) {
                poisToShow.add(currentLocation);
            }
            if (!poisToRemove.isEmpty()) {
                for (LatLng locationToRemove : poisToRemove) {
                    logger.debug("samtest removing: " + locationToRemove);
                    poisToShow.remove(locationToRemove);
                }
            }
        }
        // Merged locations are gathered locally and published in one step under the same lock that
        // refreshPoiMarkers uses to clear them.
        List<LatLng> sharedMergedLocations = PoiDataRepository.INSTANCE.getMergedMarkersLocations();
        synchronized (sharedMergedLocations) {
            // A run cancelled by a newer camera change is interrupted and leaves the shared list alone.
            if (!Thread.currentThread().isInterrupted()) {
                sharedMergedLocations.addAll(mergedLocations);
            }
        }
        return poisToShow;
    }

    /**
     * The threshold is in percent of a marker's size: 30 below the mid zoom and 90 at or above it;
     * see rectsOverlap for how it is applied.
     */
    private int getOverlapThreshold() {
        return isZoomBelowMid() ? 30 : 90;
    }

    /**
     * Below the mid zoom every POI is drawn as a dot tinted with its secondary color, with one
     * descriptor cached per color; the cache is only consulted when the color is not null.
     */
    private BitmapDescriptor getPoiIcon(LatLng poiPosition) {
        PoiEntity poiEntity = PoiDataRepository.INSTANCE.getMapPoiEntities().get(poiPosition);
        if (isZoomBelowMid()) {
            Integer mainColor = ObjectUtils.resolveOrNull(() -> Color.parseColor(poiEntity.getSecondaryColor()));
            if (mainColor != null && PoiDataRepository.INSTANCE.getColorToBitmapDescriptorMap().containsKey(mainColor)) {
                return PoiDataRepository.INSTANCE.getColorToBitmapDescriptorMap().get(mainColor);
            }
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapUtils.createTintedBitmap(R.drawable.blue_dot, mainColor, ViaRiderApplication.getInstance()));
            PoiDataRepository.INSTANCE.getColorToBitmapDescriptorMap().put(mainColor, bitmapDescriptor);
            return bitmapDescriptor;
        }
        // The merged count is one more than the number of times this location appears in the
        // merged list. Example: two POIs merged into this one give a list holding it twice, so the
        // count is 3.
        return createColoredPoiIcon(PoiDataRepository.INSTANCE.getMapPoiEntities().get(poiPosition), Collections.frequency(PoiDataRepository.INSTANCE.getMergedMarkersLocations(), poiPosition) + 1);
    }

    /**
     * Builds a full icon and caches it under a key made of both colors, type, merged count, the
     * title (text POIs only) and accessibility status, so equal POIs share one bitmap.
     */
    private BitmapDescriptor createColoredPoiIcon(PoiEntity poiEntity, int mergedCount) {
        String title = poiEntity.getTitle();
        PoiMarkerKey markerKey = new PoiMarkerKey(ObjectUtils.resolveOrNull(() -> Color.parseColor(poiEntity.getMainColor())),
                ObjectUtils.resolveOrNull(() -> Color.parseColor(poiEntity.getSecondaryColor())), poiEntity.getPoiType(), Integer.valueOf(mergedCount),
                (poiEntity.isTextOnMap() && !TextUtils.isEmpty(title)) ? title : null,
                ObjectUtils.resolveOrNull(() -> poiEntity.getAccessibilityStatus()));
        if (PoiDataRepository.INSTANCE.getPoiColoredIconBitmapDescriptorMap().containsKey(markerKey)) {
            return PoiDataRepository.INSTANCE.getPoiColoredIconBitmapDescriptorMap().get(markerKey);
        }
        PoiIconView iconView = null;
        // A text POI without a title leaves iconView null, and a null descriptor is both cached
        // and returned for it.
        if (poiEntity.isTextOnMap()) {
            if (!TextUtils.isEmpty(title)) {
                iconView = new PoiTextMarkerView(this.activity);
                PoiTextMarkerView markerText = (PoiTextMarkerView) iconView;
                markerText.setText(title);
                markerText.setMarkerTextColor(PoiMarkerKey.getMainColor(markerKey));
                markerText.setMarkerBackgroundColor(PoiMarkerKey.getSecondaryColor(markerKey));
            }
        } else if (usesAccessibilityIcon(poiEntity)) {
            iconView = new AccessibilityPoiIconView(this.activity);
            ((AccessibilityPoiIconView) iconView).setAccessibilityIcon(poiEntity.getPoiType().getAccessibilityIconResId(), poiEntity.getPoiType().getIconAccessibilityBgResId(), poiEntity.getMainColor());
        } else {
            iconView = new PoiTypeIconView(this.activity);
            ((PoiTypeIconView) iconView).setIcon(poiEntity.getPoiType().getIconResId(), poiEntity.getMainColor());
            ((PoiTypeIconView) iconView).setIconBackground(poiEntity.getPoiType().getIconBgResId(), poiEntity.getSecondaryColor());
        }
        BitmapDescriptor bitmapDescriptor = iconView == null ? null : BitmapDescriptorFactory.fromBitmap(iconView.getBitmap());
        PoiDataRepository.INSTANCE.getPoiColoredIconBitmapDescriptorMap().put(markerKey, bitmapDescriptor);
        return bitmapDescriptor;
    }

    /**
     * Only the stored visible region is used, so setVisibleRegion must run first, as
     * updatePoiMarkersOnCameraChange does.
     */
    private Single<List<LatLng>> getPoisInVisibleRegion() {
        return io.reactivex.Observable.fromIterable(PoiDataRepository.INSTANCE.getMapPoiEntities().values()).map(PoiEntity::getLatLng)
                .filter(latLng -> PoiDataRepository.INSTANCE.getVisibleRegion().contains(latLng)).toList();
    }

    /**
     * Uses the map projection, so it must run on the main thread; refreshPoiMarkers subscribes it
     * there.
     */
    private Map<LatLng, Point> projectToScreen(List<LatLng> poiLatLngLocations) {
        Map<LatLng, Point> poisScreenCoordinatesMap = new HashMap<>();
        for (LatLng latLng : poiLatLngLocations) {
            poisScreenCoordinatesMap.put(latLng, this.map.getProjection().toScreenLocation(latLng));
        }
        return poisScreenCoordinatesMap;
    }

    /**
     * Returns a rectangle centered on the projected point, sized from the padded title text for
     * text POIs or from the type's icon size otherwise. A missing entity gives a zero-size
     * rectangle and a missing point gives null, and neither is ever counted as overlapping.
     */
    private Rect getMarkerBounds(LatLng marker, Map<LatLng, Point> poisScreenCoordinatesMap) {
        int actuallWidth;
        int actuallyHeight;
        Rect bounds;
        Point point = poisScreenCoordinatesMap.get(marker);
        PoiEntity poiEntity = PoiDataRepository.INSTANCE.getMapPoiEntities().get(marker);
        if (poiEntity == null) {
            actuallWidth = 0;
            actuallyHeight = 0;
        } else if (poiEntity.isTextOnMap()) {
            Rect textDimensions = measureTextBounds(poiEntity.getTitle());
            actuallWidth = textDimensions.width();
            actuallyHeight = textDimensions.height();
        } else {
            PoiType poiType = poiEntity.getPoiType();
            actuallWidth = poiType.getIconWidth();
            actuallyHeight = poiType.getIconHeight();
        }
        if (point != null) {
            int horizontalMargin = actuallWidth / 2;
            int verticalMargin = actuallyHeight / 2;
            int left = point.x - horizontalMargin;
            int right = point.x + horizontalMargin;
            int top = point.y - verticalMargin;
            int bottom = point.y + verticalMargin;
            bounds = new Rect(left, top, right, bottom);
        } else {
            bounds = null;
        }
        return bounds;
    }

    /**
     * Padding is added on every side, so the result is wider and taller than the text by twice the
     * padding.
     */
    private Rect measureTextBounds(String title) {
        Typeface typeface = FontUtils.getTypeface(ViaRiderApplication.getInstance(), R.string.typeface_regular);
        Paint textPaint = new Paint();
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(ViaRiderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.poi_marker_text_size));
        Rect textBounds = new Rect();
        int textPadding = getResources().getDimensionPixelSize(R.dimen.poi_text_background_padding);
        textPaint.getTextBounds(title, 0, title.length(), textBounds);
        textBounds.set(textBounds.left - textPadding, textBounds.top - textPadding, textBounds.right + textPadding, textBounds.bottom + textPadding);
        return textBounds;
    }

    // Thresholds are a share of each rectangle's size, in tenths scaled by overlapThreshold / 10.
    private boolean rectsOverlap(@Nullable Rect rect1, @Nullable Rect rect2, int overlapThreshold) {
        if (rect1 == null || rect2 == null) {
            return false;
        }
        boolean isLeftSideOverLap = false;
        boolean isRightSideOverLap = false;
        boolean overlapsHorizontally = rect1.left < rect2.right && rect2.left < rect1.right;
        if (overlapsHorizontally) {
            // Example: a width of 100 at threshold 90 gives (100 / 10) * (90 / 10) = 90 px, and 30
            // px at threshold 30. Integer division means a width below 10 gives 0, and since an
            // absolute distance is never below 0, that side can never match.
            int rect1LeftThreshold = ((rect1.right - rect1.left) / 10) * (overlapThreshold / 10);
            int rect2RightThreshold = ((rect2.right - rect2.left) / 10) * (overlapThreshold / 10);
            isLeftSideOverLap = Math.abs(rect2.left - rect1.left) < rect1LeftThreshold;
            isRightSideOverLap = Math.abs(rect2.right - rect1.right) < rect2RightThreshold;
        }
        boolean isTopSideOverlap = false;
        boolean overlapsVertically = rect1.top < rect2.bottom && rect2.top < rect1.bottom;
        if (overlapsVertically) {
            int rect1TopThreshold = ((rect1.bottom - rect1.top) / 10) * (overlapThreshold / 10);
            isTopSideOverlap = Math.abs(rect2.bottom - rect1.bottom) < rect1TopThreshold;
        }
        boolean isEitherLeftOrRightSideOverLap = isLeftSideOverLap || isRightSideOverLap;
        // The flags are also computed only inside their intersection checks, so a rectangle that
        // does not intersect always ends in false.
        return overlapsHorizontally && overlapsVertically && isTopSideOverlap && isEitherLeftOrRightSideOverLap;
    }

    private boolean isOverlapping(LatLng marker1, LatLng marker2, Map<LatLng, Point> poisScreenCoordinatesMap, int overlapThreshold) {
        Rect rect1 = getMarkerBounds(marker1, poisScreenCoordinatesMap);
        Rect rect2 = getMarkerBounds(marker2, poisScreenCoordinatesMap);
        return rectsOverlap(rect1, rect2, overlapThreshold);
    }

    private List<LatLng> findPoisToShow(List<LatLng> poiLocations, Map<LatLng, Point> poiLocationsMapsXYCoordinationsMap, int overlapThreshold) throws Exception {
        return removeOverlappingPois(poiLocations, poiLocationsMapsXYCoordinationsMap, overlapThreshold);
    }

    /**
     * A new location gets a new marker. An existing one is given a new icon at maximum zoom,
     * because its zoom tier or merged count may have changed, and is hidden otherwise. The emitter
     * completes in every branch.
     */
    private void updatePoiMarker(Pair<LatLng, Integer> poi, CompletableEmitter emitter) throws Exception {
        if (!PoiDataRepository.INSTANCE.getPoiMarkers().containsKey(poi.first)) {
            addPoiMarker((LatLng) poi.first, ((Integer) poi.second).intValue());
        } else if (isAtMaxZoom()) {
            ((Marker) PoiDataRepository.INSTANCE.getPoiMarkers().get(poi.first)).setIcon(getPoiIcon((LatLng) poi.first));
        } else {
            ((Marker) PoiDataRepository.INSTANCE.getPoiMarkers().get(poi.first)).setVisible(false);
        }
        emitter.onComplete();
    }

    /**
     * Each update runs as its own Completable on the main thread, and the merged result completes
     * once all of them have finished.
     */
    private CompletableSource updatePoiMarkers(List<Pair<LatLng, Integer>> poi) throws Exception {
        List<Completable> addPoiRx = new ArrayList<>();
        for (final Pair<LatLng, Integer> p : poi) {
            addPoiRx.add(Completable.create(emitter -> updatePoiMarker(p, emitter)).subscribeOn(AndroidSchedulers.mainThread()));
        }
        return Completable.merge(addPoiRx);
    }

    private Map<LatLng, Point> getScreenLocations(List<LatLng> poi) throws Exception {
        return projectToScreen(poi);
    }

    /**
     * Three cases: not at maximum zoom, or markers switched off, passes an empty list, so every
     * marker is removed as stale; below the minimum zoom, overlapping POIs are filtered first;
     * otherwise every POI is shown.
     */
    private CompletableSource selectPoisForZoom(final List<LatLng> poiLatLngLocations, Map<LatLng, Point> mapXYCoordinationsMap) throws Exception {
        return (!isAtMaxZoom() ? addPoiMarkers(new ArrayList<>())
                : isZoomBelowMinimum() ? filterAndShowPois(poiLatLngLocations, mapXYCoordinationsMap)
                : addPoiMarkers(poiLatLngLocations)).subscribeOn(Schedulers.computation());
    }

    /**
     * The merged list is cleared when the chain is subscribed, before projection and filtering, so
     * the counts from one run never add onto those of the previous one.
     */
    private CompletableSource refreshPoiMarkers(final List<LatLng> poi) throws Exception {
        return Single.fromCallable(() -> getScreenLocations(poi)).subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    List<LatLng> sharedMergedLocations = PoiDataRepository.INSTANCE.getMergedMarkersLocations();
                    synchronized (sharedMergedLocations) {
                        sharedMergedLocations.clear();
                    }
                })
                .flatMapCompletable(screenLocations -> selectPoisForZoom(poi, screenLocations));
    }

    /**
     * Fades the marker out over 400 ms and hides it once the fade ends, so isVisible becomes false
     * and setPoiMarkersVisible can fade it in again later.
     */
    private void removeMarkerWithAnimation(Marker marker, final ActionCallback<Boolean> callback) {
        logger.debug("DISABLED PICKUP BUTTON: removeMarkerWithAnimation() start");
        Animator animator = ObjectAnimator.ofFloat(marker, "alpha", AlphaValues.OPAQUE.floatValue(), AlphaValues.TRANSPARENT.floatValue());
        animator.setDuration(400L);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (marker != null) {
                    marker.setVisible(false);
                }
                if (callback != null) {
                    callback.call(true);
                }
                PoiMarkerController.logger.debug("DISABLED PICKUP BUTTON: removeMarkerWithAnimation() end");
            }
        });
        animator.start();
    }

    private boolean isZoomBelowMinimum() {
        return this.map.getCameraPosition().zoom < MapZoomManager.INSTANCE.getZoomLevels().getMinimumZoom();
    }

    /**
     * Partial accessibility always uses the accessibility icon; no accessibility uses it only when
     * the type provides both the accessibility icon and its background.
     */
    private boolean usesAccessibilityIcon(PoiEntity poiEntity) {
        return poiEntity.getAccessibilityStatus() == StationAccessibilityStatus.PARTIAL_ACCESSIBILITY || ((poiEntity.getAccessibilityStatus() == StationAccessibilityStatus.NO_ACCESSIBILITY && poiEntity.getPoiType().getAccessibilityIconResId() != null) && poiEntity.getPoiType().getIconAccessibilityBgResId() != null);
    }

    private boolean isZoomBelowMid() {
        return this.map.getCameraPosition().zoom < MapZoomManager.INSTANCE.getZoomLevels().getMidZoom();
    }

    /**
     * This is the gate for showing markers at all, combining the visibility switch with the camera
     * zoom.
     */
    private boolean isAtMaxZoom() {
        return this.poiMarkersVisible && this.map.getCameraPosition().zoom >= MapZoomManager.INSTANCE.getZoomLevels().getMaximumZoom();
    }

    /**
     * Stale markers are removed first, then new or remaining ones are added or refreshed, and the
     * repository's visible-location list is replaced only once all updates have completed.
     */
    private Completable addPoiMarkers(final List<LatLng> poiLocationsInVisibleRegion) {
        Completable setPoisIconsRx = Single.just(poiLocationsInVisibleRegion).map(locations -> {
            List<Pair<LatLng, Integer>> result = new ArrayList<>();
            // Example: four POIs get delays 0, 100, 200 and 300 ms. An empty list never enters the
            // loop, so the division by its size is not reached; with more than 400 POIs the step
            // is 0 and all appear at once.
            int location = 0;
            for (LatLng latLng : poiLocationsInVisibleRegion) {
                result.add(new Pair<>(latLng, Integer.valueOf(location)));
                // Markers appear one after another within 400 ms.
                location += 400 / poiLocationsInVisibleRegion.size();
            }
            return result;
        }).flatMapCompletable(poi -> updatePoiMarkers(poi)).doOnComplete(() -> {
            PoiDataRepository.INSTANCE.getPoiLocationsInVisibleRegion().clear();
            PoiDataRepository.INSTANCE.getPoiLocationsInVisibleRegion().addAll(poiLocationsInVisibleRegion);
        });
        return removeStalePoiMarkers(poiLocationsInVisibleRegion, null).andThen(setPoisIconsRx);
    }

    /**
     * Marker positions are read on the main thread, compared against the new list on the
     * computation scheduler, and each stale marker is removed back on the main thread. A marker is
     * stale when its position is not in the list.
     */
    private Completable removeStalePoiMarkers(final List<LatLng> poiLocationsInVisibleRegion, io.reactivex.functions.Action postExecution) {
        return Single.just(PoiDataRepository.INSTANCE.getPoiMarkers().values()).observeOn(AndroidSchedulers.mainThread()).map(poiMarkers -> {
            List<Pair<Marker, LatLng>> result = new ArrayList<>();
            for (Marker marker : poiMarkers) {
                result.add(new Pair<>(marker, marker.getPosition()));
            }
            return result;
        }).observeOn(Schedulers.computation()).map(poiMarkersWithLatLng -> {
            List<Marker> result = new ArrayList<>();
            for (Pair<Marker, LatLng> pair : poiMarkersWithLatLng) {
                if (!poiLocationsInVisibleRegion.contains(pair.second)) {
                    result.add(pair.first);
                }
            }
            return result;
        }).map(staleMarkers -> {
            List<Completable> removeMarkerRxList = new ArrayList<>();
            for (final Marker marker : staleMarkers) {
                removeMarkerRxList.add(Completable.create(emitter -> {
                    logger.debug("Removing poi marker " + marker.getPosition().toString());
                    PoiDataRepository.INSTANCE.removeMarker(marker);
                    emitter.onComplete();
                }).subscribeOn(AndroidSchedulers.mainThread()));
            }
            return removeMarkerRxList;
        }).flatMapCompletable(Completable::merge).onErrorComplete();
    }

    /**
     * Besides fading the existing markers in or out, the flag decides through isAtMaxZoom what
     * later camera updates do.
     */
    public void setPoiMarkersVisible(boolean isVisible) {
        logger.info("showPoiMarkers = " + isVisible);
        this.poiMarkersVisible = isVisible;
        if (!PoiDataRepository.INSTANCE.getPoiMarkers().isEmpty()) {
            for (final Marker poiMarker : PoiDataRepository.INSTANCE.getPoiMarkers().values()) {
                if (isVisible) {
                    if (!poiMarker.isVisible()) {
                        addMarkerWithAnimation(poiMarker, 0L);
                    }
                } else if (poiMarker.isVisible()) {
                    removeMarkerWithAnimation(poiMarker, null);
                }
            }
        }
    }

    public void updatePoiMarkersOnCameraChange(@Nullable final CameraChangeCallback cameraChangeCallback) {
        logger.debug("DISABLED PICKUP BUTTON: updatePoiMarkersOnCameraChange()");
        // The region is stored before the checks below, so it stays current even while the overlay
        // is off or no POIs are loaded.
        PoiDataRepository.INSTANCE.setVisibleRegion(MapUtils.getVisibleRegion(this.activity, this.map));
        if (!this.featureToggleRepository.isShowPoiOverlay() || PoiDataRepository.INSTANCE.getMapPoiEntities().isEmpty()) {
            return;
        }
        Disposable disposable = this.poiUpdateDisposable;
        if (disposable != null && !disposable.isDisposed()) {
            this.poiUpdateDisposable.dispose();
        }
        // The optional callback can veto individual locations; with no callback every POI in the
        // region is kept. Failures are logged and end the run without rethrowing.
        this.poiUpdateDisposable = getPoisInVisibleRegion().toObservable().flatMap(io.reactivex.Observable::fromIterable)
                .filter(latLng -> cameraChangeCallback == null || cameraChangeCallback.shouldShowLocation(MapUtils.convertLatLng(latLng)))
                .toList().flatMapCompletable(poi -> refreshPoiMarkers(poi)).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> PoiMarkerController.logger.debug("updatePoiMarkersOnCameraChange succeed"),
                        throwable -> PoiMarkerController.logger.warning("updatePoiMarkersOnCameraChange failed", throwable));
    }

    /**
     * Cache key for coloured POI icons. Its hash uses only the colors and type, so keys that
     * differ in count, title or status share a bucket, while equals still tells them apart.
     */
    public static class PoiMarkerKey {
        private final PoiType poiType;
        private final String title;
        private final Integer mainColor;
        private final Integer secondaryColor;
        private final Integer mergedCount;
        private final StationAccessibilityStatus accessibilityStatus;

        public PoiMarkerKey(Integer mainColor, Integer secondaryColor, PoiType poiType, Integer mergedCount, String title, StationAccessibilityStatus accessibilityStatus) {
            this.mainColor = mainColor;
            this.secondaryColor = secondaryColor;
            this.poiType = poiType;
            this.mergedCount = mergedCount;
            this.title = title;
            this.accessibilityStatus = accessibilityStatus;
        }

        /**
         * Read by createColoredPoiIcon to color the text marker, so its colors match the key under
         * which its bitmap is cached.
         */
        static Integer getMainColor(PoiMarkerKey poiMarkerKey) {
            return poiMarkerKey.mainColor;
        }

        static Integer getSecondaryColor(PoiMarkerKey poiMarkerKey) {
            return poiMarkerKey.secondaryColor;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            PoiMarkerKey key = (PoiMarkerKey) obj;
            return Objects.equals(this.mainColor, key.mainColor) && Objects.equals(this.secondaryColor, key.secondaryColor) && Objects.equals(this.mergedCount, key.mergedCount) && this.poiType == key.poiType && Objects.equals(this.title, key.title) && Objects.equals(this.accessibilityStatus, key.accessibilityStatus);
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.mainColor, this.secondaryColor, this.poiType);
        }
    }
}
