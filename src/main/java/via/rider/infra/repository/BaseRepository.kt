package via.rider.infra.repository

import android.content.Context
import android.content.SharedPreferences
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import via.rider.infra.logging.ViaLogger

/**
 * A repository kept in one SharedPreferences file. Subclasses choose how the file is opened by
 * overriding [initSharedPreferences]; objects are stored as JSON.
 */
abstract class BaseRepository(context: Context, prefName: String) {

    private val preferences: SharedPreferences = initSharedPreferences(context, prefName)

    /** SharedPreferences keeps listeners weakly, so they are held here for the repository's life. */
    private val listeners = mutableListOf<SharedPreferences.OnSharedPreferenceChangeListener>()

    protected open fun initSharedPreferences(context: Context, prefName: String): SharedPreferences =
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE)

    protected fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        listeners.add(listener)
        preferences.registerOnSharedPreferenceChangeListener(listener)
    }

    protected fun getString(key: String?, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    protected fun setString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    protected fun getLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    protected fun setLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    protected fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    protected fun setInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    protected fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    protected fun setBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    protected fun contains(key: String): Boolean = preferences.contains(key)

    protected fun remove(key: String) = preferences.edit().remove(key).apply()

    /** The object stored under [key], or null when there is none or it no longer reads as [type]. */
    protected fun <T> getObject(key: String, type: Class<T>): T? {
        val json = preferences.getString(key, null) ?: return null
        return try {
            mapper.readValue(json, type)
        } catch (e: IOException) {
            logger.warning("Could not read $key", e)
            null
        }
    }

    /** Stores [value] as JSON under [key]; null removes the entry. */
    protected fun saveObject(key: String, value: Any?) {
        if (value == null) {
            remove(key)
            return
        }
        try {
            setString(key, mapper.writeValueAsString(value))
        } catch (e: IOException) {
            logger.warning("Could not write $key", e)
        }
    }

    /** Removes everything this repository stored. */
    open fun drop() {
        preferences.edit().clear().apply()
    }

    private companion object {
        val logger = ViaLogger.getLogger(BaseRepository::class.java)
        val mapper: ObjectMapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    }
}
