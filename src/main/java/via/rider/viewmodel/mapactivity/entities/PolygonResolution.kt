/*
 * Wraps the service polygon a location resolved to; only the manual-selection variant requires the
 * polygon to be non-null.
 */
package via.rider.viewmodel.mapactivity.entities

import via.rider.features.service_area.model.ServicePolygon

sealed interface PolygonResolution {

  val polygon: ServicePolygon?

  data class ResolvedPolygon(
    override val polygon: ServicePolygon?
  ) : PolygonResolution

  data class ResolvedManualSelectionPolygon(
    override val polygon: ServicePolygon
  ) : PolygonResolution

}
