/*
 * Keeps the latest push token in private shared preferences and mirrors it in a StateFlow seeded
 * from the stored value. Collectors see the saved token after a restart and see each update.
 */
package via.rider.features.user_engagement.push_notifications.repository

import dagger.hilt.android.qualifiers.ApplicationContext
import android.content.Context
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The device's current push token, as Firebase last handed it over. */
@Singleton
class FcmTokenRepository @Inject constructor(@ApplicationContext context: Context) {
    private val preferences = context.getSharedPreferences("fcm_token", Context.MODE_PRIVATE)
    /**
     * Read from disk once at construction; it is null when no token was ever saved.
     */
    private val tokenState = MutableStateFlow(preferences.getString(KEY, null))
    val token: StateFlow<String?> = tokenState

    fun updateToken(token: String) {
        // apply writes to disk asynchronously, while the flow changes at once.
        preferences.edit().putString(KEY, token).apply()
        tokenState.value = token
    }

    private companion object {
        const val KEY = "token"
    }
}
