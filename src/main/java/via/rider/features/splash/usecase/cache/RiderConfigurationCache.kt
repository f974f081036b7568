package via.rider.features.splash.usecase.cache

import android.content.SharedPreferences
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import via.rider.frontend.response.GetRiderConfigurationResponse

/** The rider configuration last received, stored as JSON in the shared preferences with the time it was saved. */
class RiderConfigurationCache(
    private val sharedPreferences: SharedPreferences,
    private val gson: Gson,
) {
    private val configuration = MutableStateFlow(read())

    /** When the configuration was saved (epoch millis), or 0 if never. */
    val lastUpdatedTime: Long
        get() = sharedPreferences.getLong(KEY_SAVED_AT, 0L)

    fun getCachedConfiguration(): GetRiderConfigurationResponse? = configuration.value

    fun getConfigurationFlow(): StateFlow<GetRiderConfigurationResponse?> = configuration

    /** Stores [response] as saved at [savedAt], or now when that is null. */
    fun save(response: GetRiderConfigurationResponse?, savedAt: Long?) {
        if (response == null) return clear()
        sharedPreferences.edit()
            .putString(KEY_CONFIGURATION, gson.toJson(response))
            .putLong(KEY_SAVED_AT, savedAt ?: System.currentTimeMillis())
            .apply()
        configuration.value = response
    }

    fun clear() {
        sharedPreferences.edit().remove(KEY_CONFIGURATION).remove(KEY_SAVED_AT).apply()
        configuration.value = null
    }

    private fun read(): GetRiderConfigurationResponse? = sharedPreferences.getString(KEY_CONFIGURATION, null)
        ?.let { runCatching { gson.fromJson(it, GetRiderConfigurationResponse::class.java) }.getOrNull() }

    private companion object {
        const val KEY_CONFIGURATION = "cached_rider_configuration"
        const val KEY_SAVED_AT = "cached_rider_configuration_saved_at"
    }
}
