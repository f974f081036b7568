package via.rider.features.proposal.model

/**
 * Labels the server puts on a trip leg.
 */
enum class LegLabel(val value: String) {
    SHORT_CONNECTION("short_connection"),
    HIGH_DEMAND("high_demand");

    companion object {
        /**
         * Null for a label this app does not know.
         */
        @JvmStatic
        fun fromValue(value: String?): LegLabel? = entries.firstOrNull { it.value.equals(value, ignoreCase = true) }
    }
}
