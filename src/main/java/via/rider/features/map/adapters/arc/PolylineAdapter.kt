/*
 * Narrows ArcAdapter for route-segment polylines and adds no members.
 */
package via.rider.features.map.adapters.arc

import via.rider.features.map.RouteSegment

interface PolylineAdapter<Model : RouteSegment> : ArcAdapter<Model>
