/*
 * Builds the parameters for a transaction analytics event when a pickup and drop-off are
 * requested. Origin and destination selections come from the current map activity state, not from
 * the event. Each location's polygon is looked up through a shared use case. Common ride-request
 * parameters from getAnalyticsParams() are added last.
 */
package via.rider.statemachine.analytics.events.proposal

import via.analytics.events.EventType
import via.rider.AppComponent
import via.rider.features.service_area.module.PolygonsUpdateDelegateImpl
import via.rider.features.service_area.usecase.GetPolygonByLocationUseCase
import via.rider.frontend.entity.google.Geometry
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.model.FavoriteLabelFormatter
import via.rider.model.LocationSource
import via.rider.statemachine.analytics.AnalyticsParamsProvider
import via.rider.statemachine.states.proposal.ProposalState
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.analytics.StateMachineEventAnalyticsEvent

class RequestedRideSetPickupAnalyticsEvent : StateMachineEventAnalyticsEvent<Event<*>>(),
    AnalyticsParamsProvider {
    /**
     * Created once per event instance and reused for every origin and destination polygon lookup
     * in addAnalyticsParams.
     */
    private val polygonByLocation = GetPolygonByLocationUseCase(PolygonsUpdateDelegateImpl.provide())
    override fun getName() = "requested ride - set pickup and drop off"

    override val type = EventType.Transaction

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: Event<*>,
    ) {
        // The selections are fetched before the payload check, so they are read even when no
        // parameters end up being added.
        val mapActivityState = AppComponent.getComponent().getMapActivityState()
        val originSelection = mapActivityState.getOriginSelection()
        val destinationSelection = mapActivityState.getDestinationSelection()

        // An event without a payload adds no parameters at all.
        if (event.payload == null) {
            return
        }

        // Parameters are added only when the previous state is a ProposalState with a payload;
        // otherwise nothing is recorded.
        val payload = (previousState as? ProposalState)?.payload ?: return
        addParameter("is_generated_by_deeplink", if (payload.proposalDeeplink != null) "True" else "False")

        // Captures destination information including dropoff eta A/B testing configuration
        addParameter("destination_address", destinationSelection?.address?.proposalAddress)
        // A missing selection or coordinate gives the literal string "null", because Kotlin's
        // toString on a null value returns "null".
        addParameter("destination_lat", destinationSelection?.latLng?.lat.toString())
        addParameter("destination_long", destinationSelection?.latLng?.lng.toString())
        val destinationPolygonId = polygonByLocation.execute(destinationSelection?.latLng?.polygonStyleLatLng, true)?.id
        // "-1" marks that no polygon matched the destination or that there is no destination. The
        // lookup below, run with false, may replace this value.
        addParameter("destination_polygon_id", destinationPolygonId?.toString() ?: "-1")
        (destinationSelection?.locationType as? LocationSource.Favorites)
            .let { FavoriteLabelFormatter.format(it?.type) }
            .let { addParameter("dropoff_favorite_label", it) }
        // Always sent as "true", whatever the selections hold.
        addParameter("lp_ab_dropoff_eta_enabled", "true")

        // Captures origin information including location and polygon details
        addParameter("origin_address", originSelection?.address?.proposalAddress)
        addParameter("origin_lat", originSelection?.latLng?.lat.toString())
        addParameter("origin_long", originSelection?.latLng?.lng.toString())
        val originPolygonId = polygonByLocation.execute(originSelection?.latLng?.polygonStyleLatLng, true)?.id
        addParameter("origin_polygon_id", originPolygonId?.toString() ?: "-1")
        (originSelection?.locationType as? LocationSource.Favorites)
            .let { FavoriteLabelFormatter.format(it?.type) }
            .let { addParameter("pickup_favorite_label", it) }

        // Overrides the destination polygon id when a polygon is found for the destination
        destinationSelection?.latLng
            ?.let { latLng: ViaLatLng -> polygonByLocation.execute(latLng.polygonStyleLatLng, false) }
            ?.also { polygon -> addParameter("destination_polygon_id", polygon.id.toString()) }

        // Falls back to APPROXIMATE when there is no destination, no address, or no location type.
        val googleLocationType = destinationSelection?.address?.locationType ?: Geometry.GoogleLocationType.APPROXIMATE
        addParameter("google_location_type", googleLocationType.name)

        // Add common ride request parameters
        getAnalyticsParams().forEach { (key, value) -> addParameter(key, value) }
    }
}
