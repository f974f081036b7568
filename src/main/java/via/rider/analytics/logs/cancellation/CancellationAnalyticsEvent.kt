/*
 * Records which cancellation reason the rider picked, under OPERATIONAL consent, together with the
 * number of reasons offered.
 */
package via.rider.analytics.logs.cancellation

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class CancellationAnalyticsEvent(
    numberOfReasons: Int,
    cancellationOption: String,
    reasonCode: String? = null,
    selectedIndex: Int? = null,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    override val name = "cancellation_reason_selection"

    init {
        parameters["number_of_reasons"] = numberOfReasons.toString()
        parameters["cancellation_option"] = cancellationOption
        parameters["reason_code"] = stringOrNull(reasonCode)
        // When no index was chosen the key is still sent, with the text "null".
        parameters["selected_index"] = selectedIndex?.toString() ?: "null"
    }
}
