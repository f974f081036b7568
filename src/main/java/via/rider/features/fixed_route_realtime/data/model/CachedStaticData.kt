/*
 * Holds an optional list of ViaLatLng points as a value type, where null means no polyline.
 */
package via.rider.features.fixed_route_realtime.data.model

import androidx.compose.runtime.internal.StabilityInferred
import via.rider.frontend.entity.location.ViaLatLng

@StabilityInferred(parameters = 0)
data class CachedStaticData(
    val polyline: List<ViaLatLng>?
)
