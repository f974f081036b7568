package via.rider.statemachine.analytics.states.prescheduling

/**
 * Where the scheduler was opened from, for analytics.
 */
enum class SchedulerOpenAnalyticsSource {
    HOME,
    PRE_BOOKING,
    PROPOSALS,
    ON_DEMAND_NOT_AVAILABLE,
    PRESCHEDULED_NOT_AVAILABLE,
    UNAVAILABLE_DESTINATION_TIMESLOT
}
