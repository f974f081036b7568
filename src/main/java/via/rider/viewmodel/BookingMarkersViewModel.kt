/*
 * Builds map marker icons for booking proposals and moves the map camera to fit either the chosen
 * origin and destination or a route polyline. Neither camera path touches the map directly: each
 * computes a CameraUpdate through ProposalsZoomOnOriginAndDestinationUseCase and posts it as a
 * MapCameraUpdateEvent on the application event bus. Origin and destination come from the
 * OriginDestinationUserSelectionRepository obtained from AppComponent. Route points live in
 * LiveData, and setRoutePoints stores them before it triggers the camera move.
 */
package via.rider.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.LiveData
import android.app.Application
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import via.rider.AppComponent
import via.rider.ViaRiderApplication
import via.rider.components.map.ProposalMarkerView
import via.rider.eventbus.event.MapCameraUpdateEvent
import via.rider.features.map.ProposalWalkingDurationChipMarker
import via.rider.features.map.ui.markers.LabelMarkerView
import via.rider.features.proposal.usecase.ProposalsZoomOnOriginAndDestinationUseCase
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.infra.logging.ViaLogger
import via.rider.model.MarkerType
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.statemachine.viewaction.MapCameraUpdatePayload
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection

/**
 * A view model responsible for creating the markers for the origin and destination
 * of the booking.
 */
class BookingMarkersViewModel(application: Application) :
    ViaRiderStateMachineViewModel<BaseRiderTripState<*>>(application) {

    companion object {
        private val classLogger : ViaLogger = ViaLogger.getLogger(BookingMarkersViewModel::class.java)
    }

    /**
     * Instance logger used by createProposalMarker; animateMapToBounds logs through the companion
     * classLogger instead.
     */
    private val logger : ViaLogger = ViaLogger.getLogger(BookingMarkersViewModel::class.java)
    private val cameraUpdateUseCase = ProposalsZoomOnOriginAndDestinationUseCase()

    /**
     * Obtained from AppComponent, and read again on every animateMapToRoute call, so that call
     * sees the current origin and destination selections.
     */
    private val mapRouteState : OriginDestinationUserSelectionRepository = AppComponent.getInstance().getMapActivityState()

    private fun buildCameraUpdate(
        originLocation: LatLng,
        destinationLocation: LatLng
    ): CameraUpdate? {
        // A null result means no camera move; both callers then return without posting an event.
        return cameraUpdateUseCase.createCameraUpdate(originLocation, destinationLocation)
    }

    fun createProposalMarker(
        markerTitle: String?,
        markerSnippet: String?,
        markerType: MarkerType,
        proposalMarkerType: ProposalMarkerView.ProposalMarkerType,
        rideSupplier: RideSupplier?,
        minutesToWalk: ProposalWalkingDurationChipMarker?
    ): BitmapDescriptor {
        logger.debug("For type $markerType, proposalMarkerType $proposalMarkerType, " +
            "creating marker with address $markerTitle and description $markerSnippet")


        // Measures the rendered width of the walking-minutes label so the marker view can leave
        // room for it; with no chip or no text the width is 0.
        val minutesToWalkWidth = minutesToWalk?.minutesToWalkText?.let { minutesToWalkText ->

            val label: LabelMarkerView = LabelMarkerView(
                ViaRiderApplication.getInstance(),
                minutesToWalkText,
                0
            )
            label.getLabelSize().width
        } ?: 0 // pass 0 if there is no walking duration text.

        // The measured label width is passed as the last argument, so the marker bitmap is sized
        // for the walking chip.
        val marker = ProposalMarkerView(
            getApplication(),
            markerTitle,
            markerSnippet,
            proposalMarkerType,
            rideSupplier,
            minutesToWalkWidth).bitmap


        // Wraps the rendered bitmap in the descriptor type that Google Maps markers accept.
        val bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(marker)

        return bitmapDescriptor

    }

    // Animates the map so that both the origin and the destination are shown.
    fun animateMapToRoute() {
        val origins: UserLocationSelection? = mapRouteState.getOriginSelection()
        val destinations: UserLocationSelection? = mapRouteState.getDestinationSelection()

        // If either endpoint has not been selected yet, nothing is posted and the camera stays
        // where it is.
        if (origins == null) return
        if (destinations == null) return

        val originLocation: LatLng = origins.latLng.googleStyleLatLng!!
        val destinationLocation: LatLng = destinations.latLng.googleStyleLatLng!!

        // Both endpoints go to the same use case that animateMapToBounds uses for its corners.
        val update = buildCameraUpdate(originLocation, destinationLocation) ?: return

        val event = MapCameraUpdateEvent(MapCameraUpdatePayload(update))
        ViaRiderApplication.getInstance().eventBus.post(event)
    }

    /**
     * Starts as an empty list, so observers get an empty route before setRoutePoints is first
     * called.
     */
    private val routePoints = MutableLiveData<List<ViaLatLng>>(emptyList())

    /** The route points last set with [setRoutePoints]; empty until then. */
    fun getRoutePoints(): LiveData<List<ViaLatLng>> = routePoints

    /**
     * Replaces the route shown while booking and moves the camera so the whole route is in view.
     * An empty list clears the route and leaves the camera where it is.
     */
    fun setRoutePoints(points: List<ViaLatLng>) {
        // LiveData.value must be set on the main thread, so setRoutePoints must be called from it.
        routePoints.value = points
        animateMapToBounds(points)
    }

    fun animateMapToBounds(polylinePoints: List<ViaLatLng>?) {
        // This guard keeps maxOf and minOf from throwing on an empty list.
        if (polylinePoints.isNullOrEmpty()) return
        val maxLatitude = polylinePoints.maxOf { it.lat }
        val minLatitude = polylinePoints.minOf { it.lat }
        val maxLongitude = polylinePoints.maxOf { it.lng }
        val minLongitude = polylinePoints.minOf { it.lng }
        // The corners span the bounding box; for points (1, 2) and (3, 0), topLeft is (3, 0) and
        // bottomRight is (1, 2).
        val topLeft = ViaLatLng(maxLatitude, minLongitude)
        val bottomRight = ViaLatLng(minLatitude, maxLongitude)
        // The two corners are passed in the origin and destination slots, so the camera fits the
        // whole box.
        val update = buildCameraUpdate(topLeft.googleStyleLatLng, bottomRight.googleStyleLatLng) ?: return
        val event = MapCameraUpdateEvent(MapCameraUpdatePayload(update))
        classLogger.debug("BookingMarkersViewModel: animateMap 4 creating AnimateMapEvent")
        ViaRiderApplication.getInstance().eventBus.post(event)
    }

}
