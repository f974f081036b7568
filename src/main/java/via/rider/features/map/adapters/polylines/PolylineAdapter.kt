/*
 * Adapts a map path to a single polyline and adds no members to MapAdapter.
 */
package via.rider.features.map.adapters.polylines

import com.google.android.gms.maps.model.Polyline
import via.rider.features.map.MapPath
import via.rider.features.map.adapters.MapAdapter

interface PolylineAdapter<Model : MapPath> : MapAdapter<Model, Polyline>
