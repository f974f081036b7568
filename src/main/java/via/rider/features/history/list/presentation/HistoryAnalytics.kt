package via.rider.features.history.list.presentation

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Parameters of a history analytics event, keyed by name; starts with the ride id. */
data class AnalyticsEventPayload(
    val rideId: String,
    private val params: Map<String, String> = mapOf("ride_id" to rideId),
) : Map<String, String> by params {
    fun <T> added(key: String, value: T?): AnalyticsEventPayload = copy(params = params + (key to value.toString()))
}

object DateUtils {
    fun formatDate(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.US).format(date)
}

object HistoryEventsConstant {
    const val SELECT_HISTORY_ITEM_EVENT = "select_history_item"
}
