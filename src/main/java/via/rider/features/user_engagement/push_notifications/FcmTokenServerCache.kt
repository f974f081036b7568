package via.rider.features.user_engagement.push_notifications

import dagger.hilt.android.qualifiers.ApplicationContext
import android.content.Context
import javax.inject.Inject

/** The push token the server last accepted, so the same token is not uploaded twice. */
class FcmTokenServerCache @Inject constructor(@ApplicationContext context: Context) {
    private val preferences = context.getSharedPreferences("fcm_token_server_cache", Context.MODE_PRIVATE)

    fun getCachedToken(): String? = preferences.getString(KEY, null)

    fun saveToken(token: String) {
        preferences.edit().putString(KEY, token).apply()
    }

    fun clear() {
        preferences.edit().remove(KEY).apply()
    }

    private companion object {
        const val KEY = "token"
    }
}
