/*
 * A text-only map marker with an optional name and color. It is open for subclasses and, not being
 * a data class, compares by identity.
 */
package via.rider.features.map.models

import via.rider.features.map.MapMarker
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.pois.PoiColorData

open class PoiTextMarker(
  override val id: String,
  private val uuid: String?,
  override val latLng: ViaLatLng,
  val name: String?,
  val colorData: PoiColorData?
) : MapMarker {

  companion object {
    fun describe(uuid: String?): String = "POITextMarker $uuid"
  }
}
