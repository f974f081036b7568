package via.rider.features.splash.usecase.cache

import android.content.SharedPreferences
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import via.rider.frontend.response.GetRiderConfigurationResponse

/** Stores the rider configuration the server last sent as JSON in the shared preferences, with the time it was stored. */
class RiderConfigurationCache(
    private val sharedPreferences: SharedPreferences,
    private val gson: Gson,
) {
    private val configuration = MutableStateFlow(
        sharedPreferences.getString(KEY_CONFIGURATION, null)
            ?.let { runCatching { gson.fromJson(it, GetRiderConfigurationResponse::class.java) }.getOrNull() },
    )

    val lastUpdatedTime: Long
        get() = sharedPreferences.getLong(KEY_UPDATED_AT, 0L)

    fun getCachedConfiguration(): GetRiderConfigurationResponse? = configuration.value

    fun getConfigurationFlow(): StateFlow<GetRiderConfigurationResponse?> = configuration

    /** [updatedAt] defaults to now. */
    fun save(response: GetRiderConfigurationResponse, updatedAt: Long?) {
        sharedPreferences.edit()
            .putString(KEY_CONFIGURATION, gson.toJson(response))
            .putLong(KEY_UPDATED_AT, updatedAt ?: System.currentTimeMillis())
            .apply()
        configuration.value = response
    }

    fun clear() {
        sharedPreferences.edit().remove(KEY_CONFIGURATION).remove(KEY_UPDATED_AT).apply()
        configuration.value = null
    }

    private companion object {
        const val KEY_CONFIGURATION = "cached_rider_configuration"
        const val KEY_UPDATED_AT = "cached_rider_configuration_updated_at"
    }
}
