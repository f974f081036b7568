/*
 * Pairs a clicked marker's type with an optional marker and POI. On every read, it derives the
 * marker's favorite and a location source from them.
 */
package via.rider.statemachine.payload

import com.google.android.gms.maps.model.Marker
import via.rider.model.LocationSource
import via.rider.model.SerializableFavorite
import via.rider.repository.FavoriteMarkersDataRepository
import via.rider.repository.entities.PoiEntity

data class MarkerClickPayload(val markerType: MapMarkerType,
															val marker: Marker? = null,
															val poi: PoiEntity? = null) {

	val favorite: SerializableFavorite?
		get() {
			// This is recomputed on each access, and it is null when no marker was given.
			return marker?.let { FavoriteMarkersDataRepository.getFavoriteByMaker(it) }
		}

	val locationType: LocationSource?
		get() {
			return when (markerType) {
				MapMarkerType.FAVORITE -> favorite?.let { favorite ->
					LocationSource.Favorites(favorite.type,favorite.name ?: "")
				}
				MapMarkerType.POI ,
				MapMarkerType.MERGED_POI -> LocationSource.Poi
				MapMarkerType.UNKNOWN -> LocationSource.NotAvailable
			}
		}
}
