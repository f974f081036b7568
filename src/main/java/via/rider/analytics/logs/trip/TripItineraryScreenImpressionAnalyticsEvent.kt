/*
 * Builds the trip itinerary impression analytics event under analytics consent, filling parameters
 * in the constructor. Shared impression fields come from ImpressionParameters, and the optional
 * transit and intermodal values are added only when present. Each route leg is turned into a small
 * map by buildLegParameters, and the maps are serialized into a single legs_json array. The
 * private map extensions drop absent values, so the JSON holds only fields that have content.
 */
package via.rider.analytics.logs.trip

import org.json.JSONArray
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.features.trip_details.model.TripDetailsRideType
import via.rider.features.trip_details.model.TripRouteLegUIModel
import via.rider.features.trip_details.model.TripRoutePublicTransportLegUIModel
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.features.trip_details.model.TripRouteViaLegUIModel
import via.rider.features.trip_details.model.WalkingLegUIModel
import via.sdk.consentmanager.ConsentType

/**
 * Analytics event for impressions of the trip itinerary screen.
 */
class TripItineraryScreenImpressionAnalyticsEvent(
    tripStatus: String? = null,
    requestId: String? = null,
    rideId: String? = null,
    tripId: String? = null,
    legsNumber: Int? = null,
    legTypes: ArrayList<String>,
    proposalId: Long? = null,
    proposalUUID : String? = null,
    proposalPosition: Int? = null,
    proposalType: String? = null,
    tripPosition: Int? = null,
    tripPositionViaExcluded: Int? = null,
    tripItineraryCta: String? = null,
    source: String? = null,
    currentLegStage: Int? = null,
    currentLegType : String? = null,
    uiModel: TripRouteUIModel? = null,
    endTripAvailable: Boolean,
    rideType: TripDetailsRideType?,
    transitLegName: String? = null,
    countTransitLegs: Int? = null,
    countIntermodalLegs: Int? = null,
    intermodalLegPosition: Int? = null,
) : BaseAnalyticsEvent(
    consentTypes = setOf(ConsentType.ANALYTICS)
) {
    override val name: String
        get() = "trip_itinerary_screen_impression"

    /**
     * ImpressionParameters receives this event together with the raw values, and its resulting
     * entries are merged into parameters.
     */
    init {
        // Add itinerary screen impression specific parameters
        parameters.putAll(
            ImpressionParameters(
                source,
                tripStatus,
                requestId,
                rideId,
                tripId,
                proposalId,
                proposalUUID,
                proposalType,
                proposalPosition,
                tripPosition,
                tripPositionViaExcluded,
                legsNumber,
                legTypes,
                tripItineraryCta,
                currentLegStage,
                currentLegType,
                this,
                uiModel,
                endTripAvailable,
                rideType
            )

        )

        // Each optional extra is written only when it is non-null, so an absent value leaves its
        // key out rather than logging "N/A".
        transitLegName?.let { parameters["transit_leg_name"] = it }
        countTransitLegs?.let { parameters["number_of_transit_legs"] = it.toString() }
        countIntermodalLegs?.let { parameters["number_of_intermodal_legs"] = it.toString() }
        intermodalLegPosition?.let { parameters["intermodal_leg_position"] = it.toString() }

        // Legs keep their original index, so numbering counts skipped legs. For example, the legs
        // [Via, unknown, Walking] yield leg_number 1 and 3, and the unknown leg's empty map is
        // filtered out. A null uiModel gives "[]".
        val legParameters =
            uiModel?.legs.orEmpty().mapIndexed(::buildLegParameters).filter { it.isNotEmpty() }
        parameters.put("legs_json", JSONArray(legParameters).toString())
    }

    /**
     * Scans legs in order and returns the first non-empty ETA. Via legs try pickup and then
     * drop-off, and public transport legs check only their first line, with live ETAs before
     * scheduled ones. Other leg types are skipped.
     */
    private fun findFirstLegLabel(uiModel: TripRouteUIModel?): String? {
        return uiModel?.legs.orEmpty().firstNotNullOfOrNull { leg ->
            when (leg) {
                is TripRouteViaLegUIModel -> firstNonBlank(leg.pickupEta, leg.dropoffEta)
                is TripRoutePublicTransportLegUIModel -> leg.lines.firstOrNull()?.let {
                    firstNonBlank(
                        it.livePickupEta,
                        it.liveDropoffEta,
                        it.pickupEta,
                        it.dropoffEta
                    )
                }

                else -> null
            }
        }
    }

    private fun firstNonBlank(vararg values: String?): String? {
        // Only null and empty strings are skipped, so a whitespace-only string is returned.
        return values.firstOrNull { !it.isNullOrEmpty() }
    }

    /**
     * leg_number is 1-based. Public transport legs use nonEmptyValues, so empty strings drop out,
     * while walking and Via legs use nonNullValues, which keeps empty strings.
     */
    private fun buildLegParameters(index: Int, legModel: TripRouteLegUIModel): Map<String, String> {
        return when (legModel) {
            is TripRoutePublicTransportLegUIModel -> {
                mapOf(
                    "leg_number" to (index + 1).toString(),
                    "leg_type" to legModel.type,
                    "pt_frequency_indication" to legModel.moreDeparturesSubtitle,
                    "short_connection_label" to legModel.shortConnectionTitle,
                    "start_time" to legModel.lines.firstOrNull()?.pickupEta
                ).nonEmptyValues()
            }

            is WalkingLegUIModel -> {
                // im_late_button is "Yes" only when a late-click handler is set; otherwise the key
                // is dropped.
                mapOf(
                    "leg_number" to (index + 1).toString(),
                    "leg_type" to legModel.legType,
                    "short_connection_label" to legModel.shortConnectionTitle,
                    "im_late_button" to if (legModel.onImLateClick != null) "Yes" else null
                ).nonNullValues()
            }

            is TripRouteViaLegUIModel -> {
                mapOf(
                    "leg_number" to (index + 1).toString(),
                    "leg_type" to legModel.type,
                    "short_connection_label" to legModel.shortConnectionTitle
                ).nonNullValues()
            }

            else -> emptyMap()
        }
    }

    /**
     * Removes entries whose value is null and narrows the map's value type to non-null String.
     */
    private fun Map<String, String?>.nonNullValues(): Map<String, String> {
        return mapNotNull { (key, value) ->
            value?.let { key to it }
        }.toMap()
    }

    /**
     * Also removes empty strings. For example, a moreDeparturesSubtitle of "" leaves
     * pt_frequency_indication out.
     */
    private fun Map<String, String?>.nonEmptyValues(): Map<String, String> {
        return mapNotNull { (key, value) ->
            if (value.isNullOrEmpty()) null else key to value
        }.toMap()
    }
}
