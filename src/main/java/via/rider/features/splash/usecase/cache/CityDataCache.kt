/*
 * Persists one city as JSON under a fixed preferences key and its save time under a second key;
 * saveCity writes or removes both keys together.
 */
package via.rider.features.splash.usecase.cache

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import via.rider.frontend.entity.location.CityInfo

/** Stores the last known city as JSON in the shared preferences, with the time it was stored. */
class CityDataCache(
    private val sharedPreferences: SharedPreferences,
    private val gson: Gson,
    private val context: Context,
) {
    /**
     * A missing entry or unparsable JSON gives null instead of throwing.
     */
    fun getCity(): CityInfo? =
        sharedPreferences.getString(KEY_CITY, null)?.let { runCatching { gson.fromJson(it, CityInfo::class.java) }.getOrNull() }

    /**
     * Long.MIN_VALUE when nothing is saved, including after a null save.
     */
    fun getSavedAt(): Long = sharedPreferences.getLong(KEY_SAVED_AT, Long.MIN_VALUE)

    fun saveCity(city: CityInfo?) {
        sharedPreferences.edit().apply {
            if (city == null) {
                remove(KEY_CITY).remove(KEY_SAVED_AT)
            } else {
                // The save time is the wall clock in epoch milliseconds; apply writes to disk
                // asynchronously.
                putString(KEY_CITY, gson.toJson(city)).putLong(KEY_SAVED_AT, System.currentTimeMillis())
            }
        }.apply()
    }

    private companion object {
        const val KEY_CITY = "cached_city_info"
        const val KEY_SAVED_AT = "cached_city_saved_at"
    }
}
