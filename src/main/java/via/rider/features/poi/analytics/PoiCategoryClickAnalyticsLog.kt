package via.rider.features.poi.analytics

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.features.authentication.domain.AuthenticationServiceLocator
import via.sdk.consentmanager.ConsentType

/**
 * Analytics event for a click on a POI category.
 *
 * @param poiType The POI type/category name tapped. The attribute is only included when non-null.
 */
class PoiCategoryClickAnalyticsLog(
    private val poiType: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    init {
        // A failed rider-id lookup only drops rider_id and never stops the event being built. Null
        // entries are dropped, so absent values add no keys.
        parameters += listOfNotNull(runCatching { AuthenticationServiceLocator.getInstance().getRiderId() }.getOrNull()?.let { "rider_id" to it }, poiType?.let { "poi_type" to it }).toMap()
    }

    override val name: String
        get() = "poi_category_click"
}
