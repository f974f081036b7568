package via.rider.util

import via.rider.repository.entities.PoiEntity

object PoiUtils {
    /** A POI can be used as a stop when it has an id and a valid position. */
    @JvmStatic
    fun isPoiValid(poi: PoiEntity?): Boolean =
        poi != null && !poi.uuid.isNullOrEmpty() && poi.latitude in -90.0..90.0 && poi.longitude in -180.0..180.0 &&
            !(poi.latitude == 0.0 && poi.longitude == 0.0)
}
