/*
 * Keeps a single live-vehicle ETA marker and a route line to pickup in step with the trip details
 * view model. Construction registers observers: state changes go to refreshEta, progress changes
 * show or hide the marker's info window, and map zoom changes are forwarded to the view model.
 * refreshEta draws the marker first, then the route, then reapplies info-window visibility,
 * because a newly added marker starts without it. The activity and map are held through weak
 * references, so refreshes do nothing once the activity is gone.
 */
package via.rider.controllers.googlemap

import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import hinwech.neumunster.R
import java.lang.ref.WeakReference
import via.rider.activities.multileg.TripDetailsViewModel
import via.rider.components.map.EtaBubble
import via.rider.model.multileg.EtaMarkerData

class EtaMapController(
    activity: AppCompatActivity,
    googleMap: GoogleMap,
    googleMapController: GoogleMapController,
    private val tripDetailsViewModel: TripDetailsViewModel,
) : BaseMapController(activity, googleMap) {
    /**
     * Read in refreshEta, which returns early without touching the map if the activity has been
     * collected.
     */
    private val activityRef = WeakReference(activity)
    /**
     * If the map has been collected, addMarker is skipped and etaMarker stays null, so the next
     * refresh tries to add it again.
     */
    private val mapRef = WeakReference(googleMap)
    /**
     * Replaced with a new EtaBubble on every non-null refresh; only this class can assign it.
     */
    var bubble: EtaBubble? = null
        private set
    private val iconFactory = MarkerIconFactory(activity)
    private var routePolyline: Polyline? = null
    private var etaMarker: Marker? = null
    private val markerAnimator: MarkerController = googleMapController.rideMarkerController
    /**
     * Registered in init so that resuming the activity calls refreshEta again with the latest
     * state.
     */
    private val lifecycleObserver = TripLifecycleObserver(tripDetailsViewModel, this)

    init {
        activity.lifecycle.addObserver(lifecycleObserver)
        val zoomLiveData = googleMapController.vanController.zoomLiveData
        zoomLiveData.observe(activity, FunctionDelegateObserver(::handleProgressChange))
        tripDetailsViewModel.stateLiveData.observe(activity, FunctionDelegateObserver(::refreshEta))
        tripDetailsViewModel.progressLiveData.observe(activity, FunctionDelegateObserver(::applyInfoWindowVisibility))
    }

    fun getEtaMarkerId(): String? {
        return etaMarker?.id
    }

    private fun applyInfoWindowVisibility(showEtaBubble: Boolean) {
        if (showEtaBubble) {
            etaMarker?.showInfoWindow()
        } else {
            etaMarker?.hideInfoWindow()
        }
    }

    /**
     * Clearing the field matters: updateEtaMarker adds a new marker only when etaMarker is null.
     */
    private fun removeEtaMarker() {
        etaMarker?.remove()
        etaMarker = null
    }

    private fun removePolyline() {
        routePolyline?.remove()
        routePolyline = null
    }

    private fun updateEtaMarker(activity: AppCompatActivity, etaMarker: EtaMarkerData) {
        // The first refresh adds a centre-anchored marker. Later refreshes keep the same marker,
        // swap its icon and pass it to the ride marker controller to animate toward the new
        // position instead of jumping.
        bubble = EtaBubble(activity, tripDetailsViewModel)
        val marker = this.etaMarker
        if (marker == null) {
            this.etaMarker = mapRef.get()?.addMarker(
                MarkerOptions()
                    .position(etaMarker.vehicleLocation.googleStyleLatLng)
                    .icon(iconFactory.createMarkerIcon(
                        etaMarker.vehicleLiveDataState,
                        etaMarker.lineColor))
                    .anchor(0.5F, 0.5F)
            )

        } else {
            marker.setIcon(iconFactory.createMarkerIcon(
                etaMarker.vehicleLiveDataState,
                etaMarker.lineColor))

            markerAnimator.animateVanMarker(marker, etaMarker.vehicleLocation.googleStyleLatLng, false,
                12000L, null)
        }

    }

    private fun drawRoute(etaMarker: EtaMarkerData, activity: AppCompatActivity) {
        // When polylineToPickup is null, the previously drawn route is left on the map. Otherwise
        // it is replaced. Alpha 102 of 255 draws the line color at about 40% opacity.
        val polyline = etaMarker.polylineToPickup
        if (polyline != null) {
            removePolyline()
            val route = getMap().addPolyline(
                PolylineOptions()
                    .addAll(polyline.map { it.googleStyleLatLng })
                    .color(ColorUtils.setAlphaComponent(etaMarker.lineColor, 102))
                    .width(activity.resources.getDimension(R.dimen.polyline_width)))
            this.routePolyline = route
        }
    }

    private fun handleProgressChange(progressLiveData: Float) {
        tripDetailsViewModel.onZoomChanged(progressLiveData)
    }

    fun refreshEta(etaMarker: EtaMarkerData?) {
        // A null state clears both the marker and the route, and skips the info-window step.
        if (etaMarker == null) {
            removeEtaMarker()
            removePolyline()
            return
        }
        val activity = activityRef.get() ?: return
        updateEtaMarker(activity, etaMarker)
        // add route line to map
        drawRoute(etaMarker, activity)
        tripDetailsViewModel.progressLiveData.value?.let { progress ->
            applyInfoWindowVisibility(progress)
        }
    }
}
