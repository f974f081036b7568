package via.rider.components.components

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.databinding.InverseBindingListener
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import via.rider.components.TouchInterceptLayout
import via.rider.features.map.Identifiable
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.map.MapMarker
import via.rider.features.map.MapPath
import via.rider.features.map.ProposalPickupMarkerModel
import via.rider.features.map.RouteSegment
import via.rider.features.map.TripDetailsVanPickupMarker
import via.rider.features.polygons.GeoPoint
import via.rider.frontend.entity.location.ServicePolyline
import via.rider.infra.logging.ViaLogger
import via.rider.statemachine.payload.CameraAnimationParams
import via.rider.interfaces.MapInteractionHost
import via.rider.uimodel.PolygonUiModel
import via.rider.util.ViaPermission
import via.rider.util.hasPermission
import via.rider.viewmodel.BookingMarkersViewModel
import via.rider.viewmodel.IdleViewModel
import via.smvvm.dimensions.Dimension
import via.smvvm.dimensions.DimensionType

/**
 * The main map. Besides the Google MapView it:
 * - draws the map element models (markers, paths, arcs) through their adapters, updating only
 *   what changed between two model sets;
 * - draws the service-area polygons and outlines;
 * - keeps the map padding the views around it cover, and animates the camera once laid out;
 * - passes the rider's map gestures on to the idle view model and the zoom listener;
 * - moves the camera where the address and bottom-button view models ask it to.
 */
class CustomMapView : MapView, Observer<CameraAnimationParams> {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /** Whether a geodesic line between two proposal points is shown or hidden. */
    enum class GeodesicLineAction {
        SHOW,
        HIDE,
    }

    private var googleMap: GoogleMap? = null
    private var adapterRegistry: MarkerAdapterRegistry? = null
    private val elementRegistry = MapElementRegistry()

    /** The last elements handed in before the map was ready; drawn once it is. */
    private var pendingElements: MapElementsModelsContainer? = null
    private var hasPendingElements = false

    private var bookingMarkersViewModel: MutableLiveData<BookingMarkersViewModel>? = null
    private var bookingMarkersAttrChanged: InverseBindingListener? = null

    private var zoomListener: TouchInterceptLayout.ZoomListener? = null
    private var interactionHost: MapInteractionHost? = null
    private var gestureReported = false

    private var polygonUiModel: PolygonUiModel? = null
    private val polygonShapes = mutableListOf<Polygon>()
    private val polygonOutlines = mutableListOf<Polyline>()

    private val mapPadding = Rect()

    private var cameraAnimating = false
    private var queuedCameraUpdate: CameraUpdate? = null

    /** The outlines of the service areas currently drawn. */
    val polylineStyles: List<ServicePolyline>
        get() = polygonUiModel?.polylines ?: emptyList()

    /** The smaller of the map's width and height left inside the padding, in pixels. */
    val minPaddedDimensionPixels: Int
        get() = minOf(
            width - mapPadding.left - mapPadding.right,
            height - mapPadding.top - mapPadding.bottom,
        ).coerceAtLeast(0)

    fun setGoogleMap(googleMap: GoogleMap) {
        this.googleMap = googleMap
        googleMap.setPadding(mapPadding.left, mapPadding.top, mapPadding.right, mapPadding.bottom)
        rebuildAdapters()
        polygonUiModel?.let { drawPolygons(it) }
        if (hasPendingElements) {
            hasPendingElements = false
            applyMapElements(pendingElements.also { pendingElements = null })
        }
    }

    /** Shows or hides the rider's location dot; without location permission it stays as it is. */
    fun setMyLocationDotVisibility(visible: Boolean) {
        val map = googleMap ?: return
        if (!context.hasPermission(ViaPermission.Location)) {
            logger.warning("Location permission missing, location dot left unchanged")
            return
        }
        try {
            map.isMyLocationEnabled = visible
        } catch (e: SecurityException) {
            logger.warning("Could not change the location dot: ${e.message}")
        }
    }

    fun setZoomListener(zoomListener: TouchInterceptLayout.ZoomListener?) {
        this.zoomListener = zoomListener
    }

    /** The idle screen hears of the rider moving the map (once per gesture). */
    fun setIdleViewModel(idleViewModel: IdleViewModel?) {
        interactionHost = idleViewModel
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                gestureReported = false
                if (googleMap?.uiSettings?.isScrollGesturesEnabled == false) {
                    zoomListener?.onTouchWhileDisabled(ev)
                }
            }

            MotionEvent.ACTION_MOVE -> if (!gestureReported) {
                gestureReported = true
                interactionHost?.onMapTouch(ev)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    fun setBookingMarkersViewModel(viewModel: MutableLiveData<BookingMarkersViewModel>?) {
        bookingMarkersViewModel = viewModel
        rebuildAdapters()
    }

    fun getBookingMarkersViewModel(): LiveData<BookingMarkersViewModel>? = bookingMarkersViewModel

    fun setBookingMarkersAttrChanged(listener: InverseBindingListener?) {
        bookingMarkersAttrChanged = listener
    }

    /**
     * The adapters draw with the map and the booking markers view model, so they are made again
     * when either changes. Elements already drawn are kept.
     */
    private fun rebuildAdapters() {
        val map = googleMap ?: return
        val markersViewModel = bookingMarkersViewModel?.value ?: return
        adapterRegistry = MarkerAdapterRegistry(context, map, markersViewModel)
    }

    /**
     * Draws [container]: models that are new are added, models that changed are updated (or
     * redrawn when their element cannot be reused) and models that are gone are removed. A null
     * container clears the map elements.
     */
    fun applyMapElements(container: MapElementsModelsContainer?) {
        // The booking markers view model may only have been given a value after it was bound.
        if (adapterRegistry == null) rebuildAdapters()
        val registry = adapterRegistry
        if (googleMap == null || registry == null) {
            pendingElements = container
            hasPendingElements = true
            return
        }
        val diff = elementRegistry.updateModels(container)
        diff.removed.models.forEach { removeElement(it) }
        diff.updated.models.forEach { updateElement(registry, it) }
        diff.added.models.forEach { addElement(registry, it) }
    }

    private fun addElement(registry: MarkerAdapterRegistry, model: Identifiable) {
        val element: MapElement? = when (model) {
            is MapMarker -> registry.getMarkerAdapter(model)?.add(model)?.let { MapElement.GoogleMapMarker(model, it) }
            is MapPath -> registry.getPolylineAdapter(model)?.add(model)?.let { MapElement.GoogleMapPolyline(model, it) }
            is RouteSegment -> registry.getArcAdapter(model)?.add(model)?.let { MapElement.GoogleMapArc(model, it) }
            else -> null
        }
        if (element == null) {
            logger.debug("Nothing drawn for ${model.id}")
            return
        }
        elementRegistry.putElement(element)
    }

    private fun updateElement(registry: MarkerAdapterRegistry, model: Identifiable) {
        val existing = elementRegistry.findElementByModel(model) ?: return addElement(registry, model)
        val updated: Boolean = when (existing) {
            is MapElement.GoogleMapMarker -> {
                val adapter = registry.getMarkerAdapter(model as MapMarker)
                adapter != null && adapter.matches(model, existing.marker) &&
                    adapter.update(model, existing.marker)?.also { elementRegistry.putElement(MapElement.GoogleMapMarker(model, it)) } != null
            }

            is MapElement.GoogleMapPolyline -> {
                val adapter = registry.getPolylineAdapter(model as MapPath)
                adapter != null && adapter.matches(model, existing.polyline) &&
                    adapter.update(model, existing.polyline)?.also { elementRegistry.putElement(MapElement.GoogleMapPolyline(model, it)) } != null
            }

            is MapElement.GoogleMapArc -> {
                val adapter = registry.getArcAdapter(model as RouteSegment)
                adapter != null && adapter.matches(model, existing.arc) &&
                    adapter.update(model, existing.arc)?.also { elementRegistry.putElement(MapElement.GoogleMapArc(model, it)) } != null
            }
        }
        if (!updated) {
            removeElement(existing.model)
            addElement(registry, model)
        }
    }

    private fun removeElement(model: Identifiable) {
        when (val element = elementRegistry.removeElementByModel(model)) {
            is MapElement.GoogleMapMarker -> {
                val adapter = adapterRegistry?.getMarkerAdapter(element.model)
                if (adapter != null) adapter.removeMarker(element.marker, element.model) else element.marker.remove()
            }

            is MapElement.GoogleMapPolyline -> element.polyline.remove()
            is MapElement.GoogleMapArc -> element.arc.forEach { it.remove() }
            null -> Unit
        }
    }

    /** True when [marker] is one of the map elements drawn by this view. */
    fun isCustomMarker(marker: Marker): Boolean = elementRegistry.findMarkerElement(marker) != null

    /** Hands a click on a marker drawn by this view to its model's adapter; true when the adapter consumed it. */
    fun onMarkerClick(marker: Marker): Boolean {
        val element = elementRegistry.findMarkerElement(marker) ?: return false
        return adapterRegistry?.getMarkerAdapter(element.model)?.onClick(element.model, marker) ?: false
    }

    /** The marker drawn for the pickup point (of a proposal or of the booked ride), if any. */
    fun getPickupMarkerForLegacy(): Marker? =
        (elementRegistry.findElementWhere {
            it is MapElement.GoogleMapMarker && (it.model is ProposalPickupMarkerModel || it.model is TripDetailsVanPickupMarker)
        } as? MapElement.GoogleMapMarker)?.marker

    /**
     * Takes the parts of the map covered by the views around it. Returns true when the map padding
     * changed.
     */
    fun applyDimensions(dimensions: Array<Dimension?>): Boolean {
        val top = dimensions.filter { it?.type == DimensionType.TOP }.maxOfOrNull { it!!.value + it.offset } ?: mapPadding.top
        val bottom = dimensions.filter { it?.type == DimensionType.BOTTOM }.maxOfOrNull { it!!.value + it.offset } ?: mapPadding.bottom
        if (top == mapPadding.top && bottom == mapPadding.bottom) return false
        mapPadding.top = top.coerceAtLeast(0)
        mapPadding.bottom = bottom.coerceAtLeast(0)
        googleMap?.setPadding(mapPadding.left, mapPadding.top, mapPadding.right, mapPadding.bottom)
        return true
    }

    /**
     * Animates the camera with [cameraUpdate] once the view has a size (a camera update with
     * bounds fails before that). While another animation runs, the latest update waits for it to
     * end. A null update does nothing.
     */
    fun animateCameraWhenLaidOut(cameraUpdate: CameraUpdate?) {
        if (cameraUpdate == null) return
        if (cameraAnimating) {
            queuedCameraUpdate = cameraUpdate
            return
        }
        doOnLayout {
            val map = googleMap ?: return@doOnLayout
            cameraAnimating = true
            map.animateCamera(cameraUpdate, object : GoogleMap.CancelableCallback {
                override fun onFinish() = onCameraAnimationEnded()

                override fun onCancel() = onCameraAnimationEnded()
            })
        }
    }

    /**
     * Animates the camera straight away, without the finish/cancel events a state-machine camera
     * payload carries, so the trip state machine sees no camera movement of its own.
     */
    fun animateCameraWithoutEmitStateMachineMovementEvent(cameraUpdate: CameraUpdate) {
        val map = googleMap ?: return
        queuedCameraUpdate = null
        cameraAnimating = true
        map.animateCamera(cameraUpdate, object : GoogleMap.CancelableCallback {
            override fun onFinish() = onCameraAnimationEnded()

            override fun onCancel() = onCameraAnimationEnded()
        })
    }

    /**
     * A view model's camera request: one location is centred (at the given zoom, if any), several
     * are fitted into view. Animated or moved at once as asked; no locations does nothing.
     */
    override fun onChanged(value: CameraAnimationParams) {
        val map = googleMap ?: return
        val locations = value.locations
        val cameraUpdate = when {
            locations.isEmpty() -> return
            locations.size == 1 -> value.zoom?.let { CameraUpdateFactory.newLatLngZoom(locations[0], it) }
                ?: CameraUpdateFactory.newLatLng(locations[0])
            else -> CameraUpdateFactory.newLatLngBounds(
                LatLngBounds.builder().apply { locations.forEach(::include) }.build(),
                0,
            )
        }
        if (value.isAnimate) {
            animateCameraWhenLaidOut(cameraUpdate)
        } else {
            doOnLayout { map.moveCamera(cameraUpdate) }
        }
    }

    /** Called when a camera animation ends; runs the update that waited for it, if any. */
    fun onCameraAnimationEnded() {
        cameraAnimating = false
        queuedCameraUpdate?.let {
            queuedCameraUpdate = null
            animateCameraWhenLaidOut(it)
        }
    }

    /**
     * Shades the world outside the service areas (and the excluded areas inside them) and draws
     * the service-area outlines.
     */
    fun setPolygonUiModel(polygonUiModel: PolygonUiModel) {
        this.polygonUiModel = polygonUiModel
        drawPolygons(polygonUiModel)
    }

    private fun drawPolygons(model: PolygonUiModel) {
        val map = googleMap ?: return
        clearPolygons()
        val fillColor = ContextCompat.getColor(context, model.fillColor)
        val borderColor = ContextCompat.getColor(context, model.borderColor)
        val borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BORDER_WIDTH_DP, resources.displayMetrics)
        model.worldBounds.filter { it.isNotEmpty() }.forEach { world ->
            val options = PolygonOptions()
                .addAll(world.map { it.toLatLng() })
                .fillColor(fillColor)
                .strokeColor(borderColor)
                .strokeWidth(borderWidth)
                .visible(model.showPolygons)
            (model.polygons + model.holes).filter { it.isNotEmpty() }.forEach { hole -> options.addHole(hole.map { it.toLatLng() }) }
            polygonShapes += map.addPolygon(options)
        }
        (model.excludedPolygons + model.overhangingPolygons).filter { it.isNotEmpty() }.forEach { area ->
            polygonShapes += map.addPolygon(
                PolygonOptions()
                    .addAll(area.map { it.toLatLng() })
                    .fillColor(fillColor)
                    .strokeColor(borderColor)
                    .strokeWidth(borderWidth)
                    .visible(model.showPolygons)
            )
        }
        model.polylines.filter { it.polylineBounds.isNotEmpty() }.forEach { servicePolyline ->
            val style = servicePolyline.style
            val color = style?.color?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: borderColor
            val width = style?.thickness?.googleMaps?.toFloat() ?: borderWidth
            val polyline = map.addPolyline(
                PolylineOptions()
                    .addAll(servicePolyline.polylineBounds)
                    .color(color)
                    .width(width)
                    .visible(model.showPolygons)
            )
            servicePolyline.polyline = polyline
            polygonOutlines += polyline
        }
    }

    private fun clearPolygons() {
        polygonShapes.forEach { it.remove() }
        polygonShapes.clear()
        polygonOutlines.forEach { it.remove() }
        polygonOutlines.clear()
    }

    private fun GeoPoint.toLatLng() = LatLng(latitude, longitude)

    private companion object {
        val logger: ViaLogger = ViaLogger.getLogger(CustomMapView::class.java)
        const val BORDER_WIDTH_DP = 2f
    }
}
