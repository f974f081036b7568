/*
 * Turns a clicked search suggestion that carries a POI model into a selected POI on the map. The
 * handler builds a PlacePoiMarker from the suggestion and stores it in the activity's
 * PoiViewModel. It then logs a POI details impression and dispatches a marker-click event to the
 * shared TripStateMachine. A false return tells the caller that the suggestion was not handled
 * here.
 */
package via.rider.features.home_search_screen.navigator

import javax.inject.Inject
import androidx.lifecycle.ViewModelProvider
import hinwech.neumunster.R
import via.rider.activities.MapActivity
import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.trip.publictransport.PoiDetailsImpressionAnalyticsEvent
import via.rider.analytics.logs.trip.publictransport.PoiSource
import via.rider.analytics.logs.trip.publictransport.PoiViewType
import via.rider.features.home_search_screen.model.LocationSuggestion
import via.rider.features.map.models.PlacePoiMarker
import via.rider.features.poi.viewmodel.PoiViewModel
import via.rider.repository.PoiDataRepository
import via.rider.repository.entities.PoiEntity
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.map.ClickMapMarkerAnimationFinishedEvent
import via.rider.statemachine.payload.MapMarkerType
import via.rider.statemachine.payload.MarkerClickPayload
import via.statemachine.Event

class SearchResultNavigator @Inject constructor() {

        /**
         * Handles POI search item clicks.
         * Shows the selected POI on the map and dispatches a marker click to the trip state machine.
         *
         * @param searchListItem The POI search item that was clicked
         * @return true if the item was handled as a POI, false otherwise
         */
        fun handlePoiSearchItemClick(mapActivity: MapActivity,searchListItem: LocationSuggestion): Boolean {
            // Non-POI suggestions return false before any state is touched, so the caller can fall
            // back to its own handling.
            val poiModel = searchListItem.suggestion.poiModel ?: return false
            // A suggestion without coordinates also returns false, still before any side effects.
            val latLng = searchListItem.latLng?.let {
                via.rider.frontend.entity.location.LatLngConverter.toViaLatLng(
                    it
                )
            } ?: return false
            // Stays null when the POI has no place type or the type is missing from the map; later
            // steps then fall back to defaults.
            val configuration = poiModel.poiPlaceType?.let { placeType ->
                via.rider.features.poi.di.PoiEntryPoint.Companion.resolve()
                    .poiRepositoryProvider
                    .getPoiTypes()[placeType]
            }
            // The provider is keyed to the activity, so repeated clicks reuse the same
            // PoiViewModel for as long as the activity lives.
            val poiViewModel = ViewModelProvider(mapActivity)[PoiViewModel::class.java]
            // The trip state decides the target type: SetDestinationState gives DESTINATION,
            // SetOriginState gives ORIGIN, and any other state gives null, which also flows into
            // the marker id.
            val currentState = TripStateMachine.instance.getState()

            // Determine target type based on current state
            val poiTargetType = when (currentState) {
                is via.rider.statemachine.states.idle.SetDestinationState -> via.rider.features.map.models.PoiTargetType.DESTINATION
                is via.rider.statemachine.states.idle.SetOriginState -> via.rider.features.map.models.PoiTargetType.ORIGIN
                else -> null
            }
            // The id combines uuid and target type, so the same POI picked as origin and as
            // destination gets different ids. The view type defaults to SmallRectangle and the
            // icon to the generic search outline when the config or the suggestion icon is
            // missing.
            val placePoiMarker = PlacePoiMarker(
                id = PlacePoiMarker.describe(poiModel.uuid, poiTargetType),
                latLng = latLng,
                uuid = poiModel.uuid,
                name = poiModel.title,
                poiTargetType = poiTargetType,
                viewType = configuration?.viewType ?: via.rider.features.poi.entity.ViewType.SmallRectangle,
                poiIconRes = searchListItem.icon ?: R.drawable.ic_plex_defult_search_item_outline,
                placeTypeConfig = configuration,
                showPublicTransportDrawer = false,
                externalId = null
            )
            // Set selected POI marker in ViewModel
            poiViewModel.getSelectedPoiModel().value = placePoiMarker
            // Add to the selected markers
            poiViewModel.addSelectedMarker(placePoiMarker)
            // One PoiEntity serves both the impression event and the marker-click payload
            // dispatched below.
            val poiEntity = PoiEntity(
                poiModel.uuid,
                poiModel.title,
                configuration,
                latLng,
                false,
                null
            )
            // The visible count adds the icon POIs and the text POIs currently in the visible map
            // region.
            UserEngagementTracking.trackEvent(
                PoiDetailsImpressionAnalyticsEvent(
                    poiEntity = poiEntity,
                    poiViewType = PoiViewType.Static,
                    visiblePoiCount = PoiDataRepository.getPoiLocationsInVisibleRegion().size + PoiDataRepository.getTextPoiLocationsInVisibleRegion().size,
                    poiSource = PoiSource.CATEGORY
                )
            )
            // Dispatch a POI marker click to the trip state machine
            TripStateMachine.instance.dispatch(
                Event.Builder(ClickMapMarkerAnimationFinishedEvent::class.java)
                    .setPayload(MarkerClickPayload(MapMarkerType.POI, poi = poiEntity)))


            // True is reached only after the marker is stored, the impression is logged and the
            // click is dispatched.
            return true
        }
}
