/*
 * An analytics event, requiring analytics consent, that records a click on a station's
 * accessibility info as string parameters.
 */
package via.rider.features.accessible_poi.analytics

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.frontend.entity.location.poi.StationAccessibilityStatus
import via.sdk.consentmanager.ConsentType

/** The rider opened the accessibility info of a station (as origin or destination); absent values add no keys. */
class StationAccessibilityInfoClick(
    stationName: String?,
    latitude: Double?,
    longitude: Double?,
    accessibilityUrl: String?,
    isOrigin: Boolean,
    accessibilityStatus: StationAccessibilityStatus?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    init {
        // Null inputs yield null pairs, which listOfNotNull drops, and is_origin is always
        // present. Example: with only isOrigin false and a status set, the keys are is_origin
        // "false" and accessibility_status as the enum name.
        parameters += listOfNotNull(
            stationName?.let { "station_name" to it },
            latitude?.let { "lat" to it.toString() },
            longitude?.let { "lng" to it.toString() },
            accessibilityUrl?.let { "accessibility_url" to it },
            "is_origin" to isOrigin.toString(),
            accessibilityStatus?.let { "accessibility_status" to it.name },
        ).toMap()
    }

    override val name: String
        get() = "station_accessibility_info_click"
}
