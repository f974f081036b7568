/*
 * Holds one point of interest as a data class of read-only properties: its coordinates, display
 * and link fields, pickup and dropoff flags, and accessibility data. A short constructor builds
 * one from an id, title, configuration and position, and latLng turns the stored coordinates into
 * a map LatLng.
 */
package via.rider.repository.entities

import com.google.android.gms.maps.model.LatLng
import via.rider.features.poi.entity.PlaceTypeConfiguration
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.location.poi.PoiType
import via.rider.frontend.entity.location.poi.StationAccessibilityStatus

/** A point of interest shown on the map or picked by the rider. */
data class PoiEntity(
    val title: String?,
    val latitude: Double,
    val longitude: Double,
    val address: String?,
    val hubType: String?,
    val description: String?,
    val poiType: PoiType,
    val uuid: String?,
    val poiTypeConfiguration: PlaceTypeConfiguration?,
    val isTextOnMap: Boolean,
    val isPickupAllowed: Boolean,
    val showPublicTransportDrawer: Boolean,
    val isDropoffAllowed: Boolean,
    val linkTitle: String?,
    val linkUrl: String?,
    val mainColor: String?,
    val secondaryColor: String?,
    val actionOnDropoffTap: String?,
    val actionOnPickupTap: String?,
    val walkingTimeToWlp: Long,
    val accessibilityStatus: StationAccessibilityStatus,
    val accessibilityDescription: String?,
    val accessibilityURL: String?,
    val externalId: String?
) {
    /**
     * Fills the rest with defaults: no address, hub type, description, colors or links;
     * PoiType.NONE; not text on map; pickup and dropoff allowed; walking time 0; and accessibility
     * UNKNOWN.
     */
    constructor(
        uuid: String?,
        title: String?,
        poiTypeConfiguration: PlaceTypeConfiguration?,
        latLng: ViaLatLng,
        showPublicTransportDrawer: Boolean,
        externalId: String?
    ) : this(
        title, latLng.lat, latLng.lng, null, null, null, PoiType.NONE, uuid, poiTypeConfiguration, false, true,
        showPublicTransportDrawer, true, null, null, null, null, null, null, 0L, StationAccessibilityStatus.UNKNOWN,
        null, null, externalId
    )

    /**
     * A new LatLng is built on each read.
     */
    val latLng: LatLng
        get() = LatLng(latitude, longitude)
}
