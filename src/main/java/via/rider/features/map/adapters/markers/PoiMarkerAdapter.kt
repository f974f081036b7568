/*
 * Puts place POI markers on the map and handles taps on them. createIcon renders one of four
 * marker views into a bitmap. add places the marker with a z-order based on its kind and fades it
 * in over 200 ms. removeMarker fades it out through the MarkerAdapter fade-out, whose listener
 * removes the marker when the animation ends. A tap stores a copy of the POI in the activity's
 * PoiViewModel, tagged as origin or destination from the current trip state. It also records
 * analytics and dispatches a marker click event, carrying the marker and a PoiEntity, to the trip
 * state machine.
 */
package via.rider.features.map.adapters.markers

import android.animation.ObjectAnimator
import android.content.Context
import android.widget.FrameLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import via.rider.features.common.extension.toBitmap
import via.rider.features.map.MapMarker
import via.rider.features.map.models.PlacePoiMarker
import via.rider.features.map.ui.markers.PoiLineMarkerView
import via.rider.features.map.ui.markers.PoiMarkerView
import via.rider.features.map.ui.markers.PoiSmallRectangleMarkerView
import via.rider.features.map.ui.markers.PoiTargetMarkerView
import via.rider.features.poi.analytics.PoiCategoryClickAnalyticsLog
import via.rider.features.poi.entity.ViewType
import via.rider.features.poi.viewmodel.PoiViewModel
import via.rider.analytics.UserEngagementTracking
import via.rider.features.map.models.PoiTargetType
import via.rider.infra.logging.ViaLogger
import via.rider.repository.entities.PoiEntity
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.map.ClickMapMarkerEvent
import via.rider.statemachine.payload.MapMarkerType
import via.rider.statemachine.payload.MarkerClickPayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.statemachine.Event

@StabilityInferred(parameters = 0)
class PoiMarkerAdapter(
    private val context: Context,
    private val googleMap: GoogleMap,
) : MarkerAdapter<PlacePoiMarker> {

    private fun createIcon(model: PlacePoiMarker): BitmapDescriptor {
        val view: FrameLayout = when {
            // A target type takes precedence over viewType, so origin and destination POIs always
            // use the target view, which still receives the view type.
            model.poiTargetType != null -> {
                // Marker for a target type (origin or destination)
                PoiTargetMarkerView(
                    context = context,
                    type = model.poiTargetType,
                    viewType = model.viewType,
                    iconRes = model.poiIconRes,
                )
            }

            else -> when (model.viewType) {
                // Only the small bubble view receives the hub flag.
                ViewType.SmallBubble -> {
                    PoiMarkerView(
                        context = context,
                        viewType = model.viewType,
                        poiIconRes = model.poiIconRes,
                        isHub = model.isHub,
                    )
                }

                ViewType.SmallRectangle -> {
                    PoiSmallRectangleMarkerView(
                        context = context,
                        viewType = model.viewType,
                        poiIconRes = model.poiIconRes,
                    )
                }

                ViewType.LargeRectangle -> {
                    PoiLineMarkerView(
                        context = context,
                        viewType = model.viewType,
                        poiIconRes = model.poiIconRes,
                    )
                }
            }
        }
        // The view is drawn to a bitmap on each call, so every add and update renders a fresh
        // icon.
        return BitmapDescriptorFactory.fromBitmap(view.toBitmap())
    }

    private fun selectPoi(model: PlacePoiMarker) {
        // The context must be a FragmentActivity or the cast throws. Scoping to the activity
        // shares one PoiViewModel with everything else using that activity.
        val viewModel = ViewModelProvider(context as FragmentActivity).get(PoiViewModel::class.java)

        // The id is built from the uuid and the target type the model already carries.
        val id = PlacePoiMarker.describe(model.uuid, model.poiTargetType)
        // Copies every field except the target type. It becomes destination while the trip is
        // setting its destination, origin while it is setting its origin, and null in any other
        // state.
        val updatedModel = PlacePoiMarker(
            id,
            model.latLng,
            model.uuid,
            model.name,
            when (TripStateMachine.getInstance().state) {
                is SetDestinationState -> {
                    PoiTargetType.DESTINATION
                }

                is SetOriginState -> {
                    PoiTargetType.ORIGIN
                }

                else -> {
                    null
                }
            },
            model.viewType,
            model.poiIconRes,
            model.placeTypeConfig,
            model.radius,
            model.isHub,
            model.showPublicTransportDrawer,
            model.externalId,
        )
        // The same rebuilt model is both published as the selected POI and recorded as a selected
        // marker.
        viewModel.getSelectedPoiModel().value = updatedModel
        viewModel.addSelectedMarker(updatedModel)
    }

    override fun fadeOutMarker(marker: Marker) {
        super.fadeOutMarker(marker)
    }

    override fun updateMarker(model: PlacePoiMarker, existingElement: Marker): Marker {
        existingElement.setIcon(createIcon(model))
        // The icon is re-rendered on every update, even when only the position changes.
        existingElement.setPosition(model.latLng.googleStyleLatLng)

        return existingElement
    }

    override fun removeMarker(
        marker: Marker,
        model: MapMarker,
    ) {
        // Removal is delegated to the fade-out, so the marker stays visible for the 200 ms
        // animation before the listener removes it. The model is not used.
        fadeOutMarker(marker)
    }

    override fun add(model: PlacePoiMarker): Marker? {
        val options: MarkerOptions = MarkerOptions()
            .icon(createIcon(model))
            .anchor(0.5f, 1f)
            .position(model.latLng.googleStyleLatLng)
            .zIndex(
                when {
                    // Target POIs draw above hubs, which draw above ordinary POIs. The drop-off
                    // marker (3.2) and flag marker (9) stay above all of them.
                    model.poiTargetType != null -> 3f
                    model.isHub -> 2f
                    else -> 1f
                },
            )
        val marker = googleMap.addMarker(options)
        // Starts fully transparent and fades in over 200 ms.
        ObjectAnimator.ofFloat(marker, "alpha", 0f, 1f).setDuration(200).start()
        return marker
    }

    override fun onMarkerClick(model: PlacePoiMarker, marker: Marker): Boolean {
        // Selection runs first, so the view model holds the updated POI before the state machine
        // event is dispatched.
        selectPoi(model)

        // The state machine payload carries this entity, built from the original model rather than
        // the retargeted copy.
        val poiEntity = PoiEntity(
            model.uuid,
            model.name,
            model.placeTypeConfig,
            model.latLng,
            model.showPublicTransportDrawer,
            model.externalId,
        )

        logger.debug("POI clicked: ${model.name}, showPublicTransportDrawer: ${model.showPublicTransportDrawer}")

        // A null place type config sends a null display name to analytics.
        UserEngagementTracking.trackEvent(PoiCategoryClickAnalyticsLog(model.placeTypeConfig?.displayName))

        TripStateMachine.getInstance().dispatch(
            Event.Builder(ClickMapMarkerEvent::class.java).setPayload(
                MarkerClickPayload(
                    MapMarkerType.POI,
                    marker,
                    poiEntity,
                ),
            ),
        )

        // Always returns true once the click event has been dispatched.
        return true
    }

    companion object {
        private val logger = ViaLogger.getLogger(PoiMarkerAdapter::class.java)
    }
}
