/*
 * Saves, reads and removes photo records in preferences under a key made from the rider id.
 */
package via.rider.repository

import android.content.Context
import via.rider.infra.repository.BaseRepository
import via.rider.model.SerializableUserPhoto

/** Each rider's profile photo path, by rider id. */
class UserPhotoRepository(context: Context) : BaseRepository(context, "via.rider.repository.USER_PHOTOS") {

    fun add(userPhoto: SerializableUserPhoto) {
        // A photo with no rider id is not saved; a null id also reads as null and deletes nothing.
        userPhoto.riderId?.let { saveObject(KEY_PREFIX + it, userPhoto) }
    }

    fun getUserPhotoById(riderId: String?): SerializableUserPhoto? =
        riderId?.let { getObject(KEY_PREFIX + it, SerializableUserPhoto::class.java) }

    fun deletePhoto(riderId: String?) {
        riderId?.let { remove(KEY_PREFIX + it) }
    }

    private companion object {
        const val KEY_PREFIX = "user_photo_"
    }
}
