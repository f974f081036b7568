/*
 * Collects the string parameters of a POI details impression as a map. Each entry is added at
 * construction only when its input is present, so missing data leaves the key out rather than
 * storing an empty value. The POI entity supplies most fields. The rider id comes from the
 * authentication service. The source comes from the given source or, failing that, from the state
 * machine state.
 */
package via.rider.analytics.logs.trip.publictransport

import via.analytics.tracker.event.AnalyticsBooleanFormatter
import via.analytics.tracker.event.AnalyticsBooleanType
import via.rider.features.authentication.domain.AuthenticationServiceProvider
import via.rider.features.poi.repository.HubType
import via.rider.repository.entities.PoiEntity
import via.rider.statemachine.states.idle.poi.DestinationOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiMarkerSelectedState
import via.statemachine.State

class PoiDetailsImpressionParameters(
    data: PoiEntity?,
    numberOfVisiblePois: Int?,
    viewType: PoiViewType?,
    source: PoiSource?,
    state: State<*>?,
) : HashMap<String, String>() {
    init {
        // Only whether the description is non-empty is logged, as a string boolean, never the text
        // itself.
        data?.description?.let {
            put(
                "long_description",
                AnalyticsBooleanFormatter.format(
                    it.length > 0,
                    AnalyticsBooleanType.StringBoolean
                )
            )
        }

        data?.linkUrl?.let {
            put(
                "has_external_link",
                AnalyticsBooleanFormatter.format(
                    it.length > 0,
                    AnalyticsBooleanType.StringBoolean
                )
            )
        }

        data?.let {
            // Here the flag is plain "true" or "false" from toString, not the formatter used
            // above.
            put("is_hub", (it.hubType == HubType.HUB.serverName).toString())
        }

        data?.poiTypeConfiguration?.displayName?.let {
            put(
                "poi_type",
                it
            )
        }

        val riderId =
            runCatching {
                AuthenticationServiceProvider.instance.getService().getUserId()
            }.getOrNull()
        riderId?.let { put("rider_id", it) }
        numberOfVisiblePois?.let { put("number_of_visible_pois", it.toString()) }
        data?.accessibilityStatus?.let { put("accessibility_status", it.name.lowercase()) }
        viewType?.let { put("detailed_view_type", it.name) }
        // The state only decides the source when none was given
        if (source != null) {
            put("source", source.analyticsName)
        } else {
            state?.let {
                // For example, an OriginOnMapPoiMarkerSelectedState gives PU_DO_SCREEN and any
                // other state gives MAP; a null state adds no source key.
                put(
                    "source",
                    if (it is OriginOnMapPoiMarkerSelectedState ||
                        it is DestinationOnMapPoiMarkerSelectedState
                    ) {
                        PoiSource.PU_DO_SCREEN.analyticsName
                    } else {
                        PoiSource.MAP.analyticsName
                    },
                )
            }
        }

        data?.title?.let {
            put("poi_name", it)
        }
        data?.let { put("poi_lat", it.latitude.toString()) }
        data?.let { put("poi_lng", it.longitude.toString()) }
    }
}
