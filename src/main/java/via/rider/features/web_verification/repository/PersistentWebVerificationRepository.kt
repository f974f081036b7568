/*
 * Stores one nullable string under a single key in private shared preferences. Reads return null
 * until something is saved.
 */
package via.rider.features.web_verification.repository

import android.content.Context

/** The cached web verification responses, stored as one JSON string. */
class PersistentWebVerificationRepository(context: Context) {
    private val preferences = context.getSharedPreferences("web_verification", Context.MODE_PRIVATE)

    fun getResponse(): String? = preferences.getString(KEY, null)

    fun setResponse(response: String?) {
        // A null response removes the key, because SharedPreferences.Editor.putString treats null
        // that way.
        preferences.edit().putString(KEY, response).apply()
    }

    private companion object {
        const val KEY = "responses"
    }
}
