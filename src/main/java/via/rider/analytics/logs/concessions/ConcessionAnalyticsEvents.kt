/*
 * Defines the analytics events of the concession screens: the list impression, a toggle change,
 * the server's result of that change, and clicks on a concession's input fields. The result event
 * uses OPERATIONAL consent, and the others use ANALYTICS. The two click events share the abstract
 * ConcessionToggleInputFieldClick. Its init fills the four common keys, and each subclass supplies
 * only its name. None of these events names a provider set.
 */
package via.rider.analytics.logs.concessions

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

/**
 * The list of concessions was shown, after loading with [result].
 */
class ConcessionListImpressionAnalyticsEvent(
    source: String?,
    result: String,
    enabledConcessions: String?,
    disabledConcessions: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "concession_list_impression"

    init {
        parameters["source"] = stringOrNull(source)
        // result is non-nullable and put as given; the other three values go through stringOrNull.
        parameters["result"] = result
        parameters["enabled_concessions"] = stringOrNull(enabledConcessions)
        parameters["disabled_concessions"] = stringOrNull(disabledConcessions)
    }
}

/**
 * The rider switched a concession on or off.
 */
class ConcessionToggleChangeAnalyticsEvent(
    concessionName: String?,
    toggleState: String?,
    source: String?,
    dynamicFieldNames: String?,
    dynamicFieldTypes: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    /**
     * toggleState is free text rather than a Boolean, and it is formatted like the other four
     * values.
     */
    override val name = "concession_toggle_change"

    init {
        parameters["concession_name"] = stringOrNull(concessionName)
        parameters["toggle_state"] = stringOrNull(toggleState)
        parameters["source"] = stringOrNull(source)
        parameters["dynamic_field_names"] = stringOrNull(dynamicFieldNames)
        parameters["dynamic_field_types"] = stringOrNull(dynamicFieldTypes)
    }
}

/**
 * The server's answer to a concession change.
 */
class ConcessionToggleChangeResultAnalyticsEvent(
    concessionName: String?,
    toggleState: String?,
    result: String,
    dynamicFieldNames: String?,
    dynamicFieldValues: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL)) {
    /**
     * Unlike the toggle event, this one sends no source, and it reports field values rather than
     * field types.
     */
    override val name = "concession_toggle_change_result"

    init {
        parameters["concession_name"] = stringOrNull(concessionName)
        parameters["toggle_state"] = stringOrNull(toggleState)
        parameters["result"] = result
        parameters["dynamic_field_names"] = stringOrNull(dynamicFieldNames)
        parameters["dynamic_field_values"] = stringOrNull(dynamicFieldValues)
    }
}

/**
 * A click on the input fields of a concession; [name] is the event name.
 */
abstract class ConcessionToggleInputFieldClick(
    concessionName: String?,
    source: String?,
    dynamicFieldNames: String?,
    dynamicFieldTypes: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {

    /**
     * Runs before any subclass initializer, so both click events carry identical keys and differ
     * only in name.
     */
    init {
        parameters["concession_name"] = stringOrNull(concessionName)
        parameters["source"] = stringOrNull(source)
        parameters["dynamic_field_names"] = stringOrNull(dynamicFieldNames)
        parameters["dynamic_field_types"] = stringOrNull(dynamicFieldTypes)
    }
}

class ConcessionToggleInputFieldApplyClick(
    concessionName: String?,
    source: String?,
    dynamicFieldNames: String?,
    dynamicFieldTypes: String?,
) : ConcessionToggleInputFieldClick(concessionName, source, dynamicFieldNames, dynamicFieldTypes) {
    /**
     * Apply and edit clicks share every key, so this name is what tells them apart in the data.
     */
    override val name = "concession_toggle_input_field_apply_click"
}

class ConcessionToggleInputFieldEditClick(
    concessionName: String?,
    source: String?,
    dynamicFieldNames: String?,
    dynamicFieldTypes: String?,
) : ConcessionToggleInputFieldClick(concessionName, source, dynamicFieldNames, dynamicFieldTypes) {
    override val name = "concession_toggle_input_field_edit_click"
}
