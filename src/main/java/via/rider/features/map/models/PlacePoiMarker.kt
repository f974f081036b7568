/*
 * Immutable data for a place POI marker, holding its identity, position, view type, icon resource
 * and optional place configuration. As a data class, its equality and copy cover every constructor
 * field.
 */
package via.rider.features.map.models

import androidx.annotation.DrawableRes
import via.rider.features.map.MapMarker
import via.rider.features.poi.entity.PlaceTypeConfiguration
import via.rider.features.poi.entity.ViewType
import via.rider.frontend.entity.location.ViaLatLng

data class PlacePoiMarker(
  override val id: String,
  override val latLng: ViaLatLng,
  val uuid: String?,
  val name: String?,
  val poiTargetType: PoiTargetType?,
  val viewType: ViewType,
  @DrawableRes val poiIconRes: Int,
  val placeTypeConfig: PlaceTypeConfiguration?,
  val radius: Int? = null,
  val isHub: Boolean = false,
  val showPublicTransportDrawer: Boolean,
  val externalId: String?,
) : MapMarker {

  companion object {
    /**
     * Null uuid or target type values appear in the label as the text null.
     */
    fun describe(uuid: String?, poiTargetType: PoiTargetType?): String =
      "POIMarker $uuid $poiTargetType"
  }
}
