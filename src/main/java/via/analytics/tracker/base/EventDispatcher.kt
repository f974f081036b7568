package via.analytics.tracker.base

import android.content.Context
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import via.analytics.events.AnalyticsEvent

/**
 * Prepares events before they are queued: adds the super attributes to each event, and keeps the
 * tracker id, which identifies the analytics session until the next logout and survives restarts.
 */
internal class EventDispatcher(
    context: Context,
    private val scope: CoroutineScope,
) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val superAttributes = ConcurrentHashMap<String, String>()
    private val userAttributes = ConcurrentHashMap<String, Any>()

    @Volatile
    var trackerId: String = preferences.getString(KEY_TRACKER_ID, null) ?: newTrackerId()
        private set

    private fun newTrackerId(): String = UUID.randomUUID().toString().also { id ->
        scope.launch(Dispatchers.IO) { preferences.edit().putString(KEY_TRACKER_ID, id).apply() }
    }

    fun setSuperAttributes(attributes: Map<String, String>) {
        superAttributes.putAll(attributes)
    }

    /**
     * A null value removes the attribute.
     */
    fun setUserAttributes(attributes: Map<String, Any?>) {
        attributes.forEach { (key, value) ->
            if (value == null) userAttributes.remove(key) else userAttributes[key] = value
        }
    }

    /**
     * Parameters the event already carries win over super attributes of the same key.
     */
    fun trackEvent(event: AnalyticsEvent) {
        superAttributes.forEach { (key, value) -> event.parameters.putIfAbsent(key, value) }
    }

    /**
     * Forgets the user attributes and starts a new tracker id; super attributes stay.
     */
    fun reset() {
        userAttributes.clear()
        trackerId = newTrackerId()
    }

    private companion object {
        const val PREFERENCES_NAME = "via_analytics"
        const val KEY_TRACKER_ID = "tracker_id"
    }
}
