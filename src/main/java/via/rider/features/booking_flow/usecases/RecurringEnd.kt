package via.rider.features.booking_flow.usecases

/**
 * How a recurring series ends. [index] points into the recurring end days; [selected] is the
 * rider's toggle: "never ends" for an endless-capable plan, "end date picker open" otherwise.
 */
sealed class RecurringEnd {
    abstract val selected: Boolean
    abstract val index: Int

    val selectedIndex: Int
        get() = index

    data class EndlessRecurring(
        override val selected: Boolean,
        override val index: Int
    ) : RecurringEnd() {
        val isNeverEnding: Boolean
            get() = selected

        fun isEndless(): Boolean = selected
    }

    data class EndDateRecurrence(
        override val selected: Boolean,
        override val index: Int
    ) : RecurringEnd() {
        val isExpanded: Boolean
            get() = selected
    }
}
