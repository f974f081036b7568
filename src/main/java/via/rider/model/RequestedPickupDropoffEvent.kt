/*
 * Turns the pickup and dropoff choices for a ride request into a flat map of analytics strings.
 * Origin and destination are read from the shared map activity state on each read of
 * analyticsParameters, while the flow start timestamp and the chosen dropoff suggestion position
 * are kept on the instance through its setters. getOrCreate returns what the AnalyticsContext
 * yields for the key, or a new instance, and pushToAnalyticsContext hands the instance to the
 * context under one key for two event classes.
 */
package via.rider.model

import java.io.Serializable

import via.rider.AppComponent
import via.rider.statemachine.analytics.events.proposal.RequestedRideSetPickupAnalyticsEvent
import via.rider.statemachine.analytics.events.proposal.SetPuDoRequestedPrescheduledRideProposalAnalyticsEvent
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection as LocationContext
import via.statemachine.analytics.AnalyticsContext
import via.statemachine.analytics.IAnalyticsParameterHolder

class RequestedPickupDropoffEvent : IAnalyticsParameterHolder, Serializable {

    /**
     * Stays 0 until setFlowStartTs is called, and is written as flow_start_ts whenever both
     * selections exist.
     */
    private var flowStartTs: Long = 0L
    /**
     * -1 means no suggestion was chosen; it is sent only when the destination source is
     * SuggestionSelection, so that case still reports -1 if selectDropoffSuggestion was never
     * called.
     */
    private var dropoffSuggestionListPosition = -1

    /**
     * Built fresh on each read, so the values reflect the map state at the moment of reading.
     */
    override val analyticsParameters: HashMap<String, String>
        get() {
            val params = mutableMapOf<String, String>()

            val mapActivityState = AppComponent.getInstance().getMapActivityState()

            val origin: LocationContext? = mapActivityState.getOriginSelection()
            // Without an origin or a destination, the map comes back empty, not even carrying
            // flow_start_ts.
            origin ?: return HashMap(params)

            val destination: LocationContext? = mapActivityState.getDestinationSelection()
            destination ?: return HashMap(params)

            params["flow_start_ts"] = flowStartTs.toString()

            val pickupSelectionOption: String = origin.source.analyticsValue
            val dropoffSelectionOption: String = destination.source.analyticsValue

            val pickupFavorite = origin.locationType as? LocationSource.Favorites
            val pickupFavoriteLabel: String = FavoriteLabelFormatter.format(pickupFavorite?.type)

            val dropoffFavorite = destination.locationType as? LocationSource.Favorites
            val dropoffFavoriteLabel: String = FavoriteLabelFormatter.format(dropoffFavorite?.type)

            params["pickup_selection_option"] = pickupSelectionOption
            params["dropoff_selection_option"] = dropoffSelectionOption

            if (destination.source == SelectionOption.SuggestionSelection) {
                params["suggestion_screen_position"] = dropoffSuggestionListPosition.toString()
            }

            params["pickup_favorite_label"] = pickupFavoriteLabel
            params["dropoff_favorite_label"] = dropoffFavoriteLabel

            // N/A covers both a missing address and an address with no proposalAddress.
            params["origin_address"] = origin.address?.proposalAddress ?: "N/A"
            params["origin_lat"] = origin.latLng.lat.toString()
            params["origin_long"] = origin.latLng.lng.toString()
            params["destination_address"] = destination.address?.proposalAddress ?: "N/A"
            params["destination_lat"] = destination.latLng.lat.toString()
            params["destination_long"] = destination.latLng.lng.toString()

            // Reports poi only when the source is PoiSelection and the location type is Poi.
            // Otherwise it reports the location type's analyticsName, or NotAvailable's when the
            // type is null, so a Poi location picked through any other SelectionOption sends Poi's
            // own analyticsName rather than poi.
            val dropoffSelectionType: String =
                if (destination.source == SelectionOption.PoiSelection && destination.locationType == LocationSource.Poi)
                    "poi"
                else
                    destination.locationType?.analyticsName
                            ?: LocationSource.NotAvailable.analyticsName
            params["dropoff_selection_type"] = dropoffSelectionType

            val pickupSelectionType: String =
                if (origin.source == SelectionOption.PoiSelection && origin.locationType == LocationSource.Poi)
                    "poi"
                else
                    origin.locationType?.analyticsName
                            ?: LocationSource.NotAvailable.analyticsName
            params["pickup_selection_type"] = pickupSelectionType

            // resolved polygon IDs for origin/destination if available
            origin.locationResolution?.resolvedPolygon?.polygon?.let { polygon ->
                params["origin_polygon_id"] = polygon.id.toString()
            }

            // The polygon ID keys appear only when the whole resolution chain is non-null, so
            // readers of the map must treat them as optional.
            destination.locationResolution?.resolvedPolygon?.polygon?.let { polygon ->
                params["destination_polygon_id"] = polygon.id.toString()
            }

            return HashMap(params)
        }

    /**
     * Uses one key for both event classes; getOrCreate reads back only under
     * RequestedRideSetPickupAnalyticsEvent, so that class and key must stay paired here.
     */
    fun pushToAnalyticsContext() {
        val analyticsContext = AnalyticsContext.getInstance()
        analyticsContext.addComplexParameterToLog(
            RequestedRideSetPickupAnalyticsEvent::class.java,
            REQUESTED_PICKUP_DROPOFF_EVENT_KEY,
            this
        )
        analyticsContext.addComplexParameterToLog(
            SetPuDoRequestedPrescheduledRideProposalAnalyticsEvent::class.java,
            REQUESTED_PICKUP_DROPOFF_EVENT_KEY,
            this
        )
    }

    fun selectDropoffSuggestion(position: Int) {
        dropoffSuggestionListPosition = position
    }

    fun setFlowStartTs(flowStartTs: Long) {
        this.flowStartTs = flowStartTs
    }

    companion object {
        const val REQUESTED_PICKUP_DROPOFF_EVENT_KEY = "RequestedPickupDropoffEvent"

        /**
         * A new instance starts with flowStartTs 0 and suggestion position -1, and is not passed
         * to the context until pushToAnalyticsContext is called.
         */
        fun getOrCreate(): RequestedPickupDropoffEvent {
            val context = AnalyticsContext.getInstance()
            val stored: RequestedPickupDropoffEvent? = context.getComplexParameterForAnalyticsLog(
                RequestedRideSetPickupAnalyticsEvent::class.java,
                REQUESTED_PICKUP_DROPOFF_EVENT_KEY
            )
            return stored ?: RequestedPickupDropoffEvent()
        }
    }
}
