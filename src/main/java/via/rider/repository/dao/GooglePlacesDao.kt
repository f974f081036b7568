/*
 * Room access to cached Google places: read all of them or one by place id, insert a place
 * (replacing any row with the same id), and delete.
 */
package via.rider.repository.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import via.rider.repository.entities.GooglePlaceEntity

@Dao
interface GooglePlacesDao {
    @Query("SELECT * FROM GooglePlaceEntity")
    fun getAllPlaces(): List<GooglePlaceEntity>

    /**
     * Null when no row has that place id.
     */
    @Query("SELECT * FROM GooglePlaceEntity WHERE placeId = :placeId")
    fun getPlace(placeId: String): GooglePlaceEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplace(place: GooglePlaceEntity)

    @Delete
    fun deletePlace(place: GooglePlaceEntity)
}
