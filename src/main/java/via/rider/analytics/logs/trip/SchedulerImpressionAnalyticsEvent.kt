/*
 * Records a scheduler_impression event under ANALYTICS consent for Mixpanel and Braze. The primary
 * constructor sends the prior step, location and source. It adds the rider, sub-service, origin,
 * ride and ride type keys only when a prescheduler context is given. The secondary constructor
 * runs the primary without a context and then adds the timeslot method.
 */
package via.rider.analytics.logs.trip

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.analytics.logs.trip.prescheduling.PreschedulerAnalyticsContext
import via.rider.statemachine.analytics.states.prescheduling.SchedulerOpenAnalyticsSource
import via.sdk.consentmanager.ConsentType

/**
 * The scheduler was opened after [priorStep], from [source].
 */
class SchedulerImpressionAnalyticsEvent(
    priorStep: String?,
    location: String?,
    source: SchedulerOpenAnalyticsSource?,
    context: PreschedulerAnalyticsContext? = null,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {
    override val name = "scheduler_impression"

    init {
        parameters["prior_step"] = stringOrNull(priorStep)
        parameters["location"] = stringOrNull(location)
        // The source's name is lowercased, so a name written in capitals is sent in lower case.
        parameters["source"] = stringOrNull(source?.name?.lowercase())
        context?.let {
            parameters["rider_id"] = stringOrNull(it.riderId)
            parameters["sub_service"] = stringOrNull(it.subService)
            parameters["origin"] = stringOrNull(it.origin)
            parameters["ride_id"] = stringOrNull(it.rideId)
            parameters["ride_type"] = stringOrNull(it.rideType)
        }
    }

    /** Opened with the timeslot method that is offered first. */
    constructor(priorStep: String?, location: String?, source: SchedulerOpenAnalyticsSource?, timeslotMethod: String?) :
        this(priorStep, location, source) {
        // Set after the delegated primary init, so it sits beside the three base keys and never
        // beside the context keys. A bare null fourth argument matches both constructors, so such
        // a call has to name the parameter.
        parameters["timeslot_method"] = stringOrNull(timeslotMethod)
    }

    /** The scheduler impression values of a timetable. */
    data class TimetableAnalyticsParam(
        val priorStep: String?,
        val location: String?,
        val source: SchedulerOpenAnalyticsSource?,
    )
}
