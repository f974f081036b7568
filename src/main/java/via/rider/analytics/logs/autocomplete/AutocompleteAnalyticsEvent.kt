/*
 * The "autocomplete" event under ANALYTICS consent, with the entry reference type, type index,
 * action and place id.
 */
package via.rider.analytics.logs.autocomplete

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

class AutocompleteAnalyticsEvent(
    entryRefType: String?,
    typeIndex: Int,
    action: String,
    placeId: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "autocomplete"

    init {
        parameters["entry_ref_type"] = stringOrNull(entryRefType)
        // The index is sent as its decimal text, e.g. 2 as "2"; action is required.
        parameters["type_index"] = typeIndex.toString()
        parameters["action"] = action
        parameters["place_id"] = stringOrNull(placeId)
    }
}
