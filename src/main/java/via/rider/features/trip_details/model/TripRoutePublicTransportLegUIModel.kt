/*
 * Holds the display data for one public-transport leg of a trip route and draws it as a timeline
 * entry. It serves as both a route leg and an intermodal leg. Its raw type string is used as the
 * analytics name and is also mapped to a multi-leg type. Each leg carries one or more lines, and
 * each line has ordered stops and scheduled or live ETAs.
 */
package via.rider.features.trip_details.model

import androidx.compose.runtime.Composable
import via.rider.activities.multileg.MultiLegType
import via.rider.features.intermodal.model.IntermodalLeg
import via.rider.features.proposal.model.LineColor
import via.rider.features.trip_details.ui.timeline.TripRoutePublicTransportTimelineItemContainer
import via.rider.features.trip_details.ui.timeline.TripRouteShortConnection
import via.rider.frontend.entity.directions.AlternativeLine
import via.rider.frontend.entity.location.ViaLatLng

data class TripRoutePublicTransportLegUIModel(
    val index: Int,
    val lines: List<Line>,
    val alternativeLines: List<AlternativeLine>,
    val alternativeLinesAfterPickup: List<AlternativeLine>,
    val pickupLabel: String?,
    val dropoffLabel: String?,
    val dropoffInstructions: String?,
    val type: String?,
    val moreDeparturesSubtitle: String?,
    val isShortConnection: Boolean = false,
    val shortConnectionTitle: String? = null,
    val polyline: List<ViaLatLng>? = null,
    val lineColor: String? = null,
    val pickupLatLng: ViaLatLng? = null,
    val dropoffLatLng: ViaLatLng? = null,
    val legSecInstructions: String? = null,
    val disclaimerLabel: String? = null,
    val isTrackable: Boolean = false,
    val trackedTripIds: List<String> = emptyList(),
) : TripRouteLegUIModel, IntermodalLeg {

    // Per-leg identifier derived from the 1-based leg index
    val legId: String = "leg_${index + 1}"

    @Composable
    override fun DrawLeg() {
        // For a short connection, a connection row with a title that may be null is drawn before
        // the timeline item.
        if (isShortConnection) {
            TripRouteShortConnection(shortConnectionTitle)
        }
        TripRoutePublicTransportTimelineItemContainer(this)
    }

    /**
     * Analytics uses the leg's type string unchanged, so this is null whenever type is null.
     */
    val analyticsName: String?
        get() = type

    /**
     * Recomputed from type on every read through MultiLegType.fromType, and the result may be
     * null.
     */
    override val multiLegType: MultiLegType? get() {
        return MultiLegType.fromType(type)
    }

    /**
     * One transit line for the leg. Its live ETA fields default to null and are kept beside the
     * scheduled pickupEta and dropoffEta.
     */
    data class Line(
        val name: String?,
        val lineColor: LineColor?,
        val stops: List<Stop>,
        val totalDurationDesc: String?,
        val isLiveEta: Boolean = false,
        val pickupEta: String?,
        val livePickupEta: String? = null,
        val livePickupEtaAccessibility: String? = null,
        val dropoffEta: String?,
        val liveDropoffEta: String? = null,
        val liveDropoffEtaAccessibility: String? = null
    ) {
        data class Stop(
            val name: String,
            val location: ViaLatLng? = null,
        )
    }
}
