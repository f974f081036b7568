package via.rider.features.timeslots.model

/** What the legacy timeslots picker shows. */
sealed interface TimeslotsPickerState

/** The timeslots are in; the picker stops its loader. */
data object TimeslotsPickerLoaded : TimeslotsPickerState

/** Changes the picker must apply to its controls. */
sealed interface TimeslotsPickerEvent : TimeslotsPickerState {
    val isToggleEnabled: Boolean
    val subtitle: String

    /** Whether the recurring toggle can be used for the picked start time; [subtitle] says why not. */
    data class RecurringAvailability(
        override val isToggleEnabled: Boolean,
        override val subtitle: String,
    ) : TimeslotsPickerEvent
}
