package via.rider.util.concessions

import via.rider.frontend.entity.rider.concessions.ConcessionDynamicField
import via.rider.frontend.entity.rider.concessions.ConcessionsSettings

/**
 * Formats concessions and their input fields for the concession analytics events. Lists are sent
 * as comma separated strings; an empty or missing list is sent as null.
 */
object ConcessionUtils {
    private const val SEPARATOR = ","
    private const val TOGGLE_ON = "on"
    private const val TOGGLE_OFF = "off"

    /** The toggle state as reported for a switch: "on" or "off". */
    @JvmStatic
    fun toggleStateValue(isChecked: Boolean): String = if (isChecked) TOGGLE_ON else TOGGLE_OFF

    /** Like [toggleStateValue], but an unknown state is reported as null. */
    @JvmStatic
    fun formatWavEnabled(isEnabled: Boolean?): String? = isEnabled?.let { toggleStateValue(it) }

    @JvmStatic
    fun dynamicFieldNames(dynamicFields: List<ConcessionDynamicField?>?): String? =
        join(dynamicFields?.mapNotNull { it?.name })

    @JvmStatic
    fun dynamicFieldTypes(dynamicFields: List<ConcessionDynamicField?>?): String? =
        join(dynamicFields?.mapNotNull { it?.type })

    /** The names of the fields sent with a concession change. */
    @JvmStatic
    fun formatDynamicFieldNames(dynamicFields: List<ConcessionDynamicField?>?): String? =
        dynamicFieldNames(dynamicFields)

    /** The values the fields held when the concession change was sent. */
    @JvmStatic
    fun formatDynamicFieldValues(dynamicFields: List<ConcessionDynamicField?>?): String? =
        join(dynamicFields?.mapNotNull { it?.value })

    /** Position of the concession with [concessionId] in [concessions], or -1 when absent. */
    @JvmStatic
    fun indexOfConcession(concessions: List<ConcessionsSettings?>?, concessionId: Int): Int =
        concessions?.indexOfFirst { it?.id?.toIntOrNull() == concessionId } ?: -1

    @JvmStatic
    fun enabledConcessionIds(concessions: List<ConcessionsSettings?>?): String? =
        join(concessions?.filter { it?.isEnabled == true }?.mapNotNull { it?.id })

    @JvmStatic
    fun disabledConcessionIds(concessions: List<ConcessionsSettings?>?): String? =
        join(concessions?.filter { it != null && !it.isEnabled }?.mapNotNull { it?.id })

    private fun join(values: List<String>?): String? =
        values?.takeIf { it.isNotEmpty() }?.joinToString(SEPARATOR)
}
