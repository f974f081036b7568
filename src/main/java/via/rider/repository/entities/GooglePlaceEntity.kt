package via.rider.repository.entities

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import via.rider.frontend.entity.google.PlacesResult

/** A Google place looked up by id, cached with the time it was stored. */
@Entity
data class GooglePlaceEntity(
    @PrimaryKey val placeId: String,
    val name: String?,
    val latitude: Double,
    val longitude: Double,
    val updatedAt: Long
) {
    @Ignore
    constructor(placesResult: PlacesResult) : this(
        placesResult.placeId,
        placesResult.formattedAddress,
        placesResult.geometry?.location?.lat ?: 0.0,
        placesResult.geometry?.location?.lng ?: 0.0,
        System.currentTimeMillis()
    )
}
