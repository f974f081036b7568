/*
 * Keeps the JWT access token, the refresh token and the two ends of the refresh window under four
 * preference keys. store and clearTokens each change all four keys in one edit, and the getters
 * read them back one at a time.
 */
package via.rider.features.authentication.jwt.data.local

import android.content.SharedPreferences
import androidx.core.content.edit
import javax.inject.Inject

/** The JWT tokens and their refresh window, kept in the encrypted credentials preferences. */
class JwtStorage @Inject constructor(
    private val preferences: SharedPreferences,
) {
    fun getAccessToken(): String? = preferences.getString(KEY_ACCESS_TOKEN, null)

    fun getRefreshToken(): String? = preferences.getString(KEY_REFRESH_TOKEN, null)

    /**
     * With nothing stored both ends default to 0, giving 0..0. A window that begins at epoch zero
     * is already open by any current clock.
     */
    fun getTokenRefreshRange(): LongRange =
        preferences.getLong(KEY_REFRESH_FROM, 0L)..preferences.getLong(KEY_REFRESH_TO, 0L)

    /**
     * refreshRange.first and refreshRange.last are stored as given, so 1000..2000 is read back by
     * getTokenRefreshRange as 1000..2000.
     */
    fun store(accessToken: String, refreshToken: String, refreshRange: LongRange) {
        preferences.edit {
            putString(KEY_ACCESS_TOKEN, accessToken)
            putString(KEY_REFRESH_TOKEN, refreshToken)
            putLong(KEY_REFRESH_FROM, refreshRange.first)
            putLong(KEY_REFRESH_TO, refreshRange.last)
        }
    }

    /**
     * Removing the window keys as well as the tokens returns getTokenRefreshRange to its 0..0
     * default.
     */
    fun clearTokens() {
        preferences.edit {
            remove(KEY_ACCESS_TOKEN)
            remove(KEY_REFRESH_TOKEN)
            remove(KEY_REFRESH_FROM)
            remove(KEY_REFRESH_TO)
        }
    }

    private companion object {
        const val KEY_ACCESS_TOKEN = "jwt_access_token"
        const val KEY_REFRESH_TOKEN = "jwt_refresh_token"
        const val KEY_REFRESH_FROM = "jwt_refresh_from"
        const val KEY_REFRESH_TO = "jwt_refresh_to"
    }
}
