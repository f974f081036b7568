/*
 * Defines the prescheduler time-selector click event and a factory that builds it. The event
 * records the source's string value and the class name of the scheduler button state. It then adds
 * the shared prescheduler context through track, whose default leaves out context values that are
 * null.
 */
package via.rider.analytics.logs.trip.prescheduling

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.components.components.select_location_date_cta.SchedulerButtonState
import via.sdk.consentmanager.ConsentType

enum class PreschedulerSelectorSource(val value: String) {
    Homepage("homepage"),
}

object PreschedulerEvents {

    /**
     * The rider opened the time selector from [source], in the state the scheduler button showed.
     */
    class PreschedulerSelectorEvent internal constructor(
        source: PreschedulerSelectorSource,
        selectorState: SchedulerButtonState,
        context: PreschedulerAnalyticsContext,
    ) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
        override val name = "prescheduler_selector_click"

        init {
            parameters["source"] = source.value
            parameters["selector_state"] = stringOrNull(selectorState::class.simpleName)
            track(context)
        }
    }

    object PreschedulerSelectorEventFactory {
        /**
         * The event's constructor is internal, so code outside this module builds it through this
         * factory.
         */
        fun create(source: PreschedulerSelectorSource, selectorState: SchedulerButtonState, context: PreschedulerAnalyticsContext) =
            PreschedulerSelectorEvent(source, selectorState, context)
    }
}
