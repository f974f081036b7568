package via.rider.features.map.adapters.arc

import com.google.android.gms.maps.model.Polyline
import via.rider.features.map.RouteSegment
import via.rider.features.map.adapters.MapAdapter

/** Draws a start-to-end route segment as a list of polylines. */
interface ArcAdapter<Model : RouteSegment> : MapAdapter<Model, List<Polyline>>
