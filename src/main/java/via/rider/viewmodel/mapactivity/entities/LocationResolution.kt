/*
 * Holds the result of checking a location against the service zones, either settled or waiting for
 * the rider to confirm a manually chosen address. Both variants carry the same zone flags and
 * polygon, so callers can read them without checking the variant.
 */
package via.rider.viewmodel.mapactivity.entities

sealed interface LocationResolution {

  val isInZone: Boolean
  val isInZoneInIsolationFromOtherLocation: Boolean
  val resolvedPolygon: PolygonResolution

  data class LocationResolved(
    override val isInZone: Boolean,
    override val isInZoneInIsolationFromOtherLocation: Boolean,
    override val resolvedPolygon: PolygonResolution,
  ) : LocationResolution

  data class PendingManualAddressSelection(
    override val isInZone: Boolean,
    override val isInZoneInIsolationFromOtherLocation: Boolean,
    override val resolvedPolygon: PolygonResolution.ResolvedManualSelectionPolygon,
  ) : LocationResolution {

    /**
     * Copies both flags and the polygon unchanged, so the resolved result keeps the non-null
     * manual-selection polygon.
     */
    fun toLocationResolved() = LocationResolved(
      isInZone = isInZone,
      isInZoneInIsolationFromOtherLocation = isInZoneInIsolationFromOtherLocation,
      resolvedPolygon = resolvedPolygon
    )

  }
}
