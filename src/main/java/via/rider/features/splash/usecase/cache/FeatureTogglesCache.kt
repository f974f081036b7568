/*
 * Keeps the toggles in memory and in preferences: get answers from memory first, otherwise decodes
 * the stored JSON; save updates both.
 */
package via.rider.features.splash.usecase.cache

import android.content.SharedPreferences
import com.google.gson.Gson
import via.rider.frontend.response.FeatureTogglesResponse

/** The feature toggles last received, stored as JSON in the shared preferences and kept in memory once read. */
class FeatureTogglesCache(
    private val sharedPreferences: SharedPreferences,
    private val gson: Gson,
) {
    /**
     * Volatile, so a value saved on one thread is seen by get on another.
     */
    @Volatile
    private var cached: FeatureTogglesResponse? = null

    /**
     * Only a decoded non-null result is memoized, so with no entry or unreadable JSON each call
     * reads preferences again.
     */
    fun get(): FeatureTogglesResponse? = cached ?: sharedPreferences.getString(KEY_TOGGLES, null)
        ?.let { runCatching { gson.fromJson(it, FeatureTogglesResponse::class.java) }.getOrNull() }
        ?.also { cached = it }

    fun save(response: FeatureTogglesResponse?) {
        // Set before the asynchronous disk write, so get returns the new value at once.
        cached = response
        sharedPreferences.edit().apply {
            if (response == null) remove(KEY_TOGGLES) else putString(KEY_TOGGLES, gson.toJson(response))
        }.apply()
    }

    private companion object {
        const val KEY_TOGGLES = "cached_feature_toggles"
    }
}
