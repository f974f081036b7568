/*
 * Reads and writes help info records in preferences under a per-user key, with an in-memory map in
 * front of the store.
 */
package via.rider.repository

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import android.content.Context
import java.io.Closeable
import via.rider.infra.repository.BaseRepository
import via.rider.model.SerializableUserHelpInfo

/** Each rider's help info, stored by user id. Records read are cached until [close]. */
class UserHelpInfoRepository @Inject constructor(@ApplicationContext context: Context) : BaseRepository(context, PREFS_NAME), Closeable {
    private val cache = mutableMapOf<String, SerializableUserHelpInfo>()

    fun getUserHelpInfoById(userId: String?): SerializableUserHelpInfo? {
        if (userId == null) return null
        // A miss reads storage and caches only a found record, so an unknown user is looked up in
        // storage again on each call.
        return cache[userId] ?: getObject(KEY_PREFIX + userId, SerializableUserHelpInfo::class.java)?.also { cache[userId] = it }
    }

    fun add(userHelpInfo: SerializableUserHelpInfo) {
        // Records with no user id are not stored.
        userHelpInfo.userId?.let { updateUserHelpInfo(it, userHelpInfo) }
    }

    fun updateUserHelpInfo(userId: String, userHelpInfo: SerializableUserHelpInfo) {
        cache[userId] = userHelpInfo
        saveObject(KEY_PREFIX + userId, userHelpInfo)
    }

    /**
     * Only empties the cache; stored records stay.
     */
    override fun close() = cache.clear()

    private companion object {
        const val PREFS_NAME = "via.rider.repository.USER_HELP_INFO"
        const val KEY_PREFIX = "user_help_info_"
    }
}
