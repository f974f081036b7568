package via.rider.features.poi.analytics

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.features.authentication.domain.AuthenticationServiceLocator
import via.rider.repository.entities.PoiEntity
import via.sdk.consentmanager.ConsentType

/**
 * Analytics event for a rider's interaction with a single POI.
 *
 * @param poiEntity The POI the interaction was on; supplies the POI's title, coordinates, and type. Every POI field is
 *   captured only when the entity is non-null.
 * @param action The interaction name. Captured only when non-null.
 * @param poiTypeOverride When non-null, used as the `poi_type` attribute instead of deriving it from [poiEntity];
 *   when null, `poi_type` is taken from [poiEntity].
 */
class PoiInteractionClickAnalyticsLog(
    private val poiEntity: PoiEntity?,
    private val action: String?,
    private val poiTypeOverride: String? = null,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    init {
        // A failed rider-id lookup only drops rider_id. Latitude and longitude are sent as their
        // toString text whenever the entity is non-null. poi_type is sent when either the override
        // or the type's display name exists, so an override still yields poi_type with a null
        // entity.
        parameters +=
            listOfNotNull(
                runCatching { AuthenticationServiceLocator.getInstance().getRiderId() }.getOrNull()?.let { "rider_id" to it },
                poiEntity?.title?.let { "poi_name" to it },
                poiEntity?.let { "poi_lat" to it.latitude.toString() },
                poiEntity?.let { "poi_lng" to it.longitude.toString() },
                (poiTypeOverride ?: poiEntity?.poiTypeConfiguration?.displayName)?.let { "poi_type" to it },
                action?.let { "action" to it },
            ).toMap()
    }

    override val name: String
        get() = "poi_interaction_click"
}
