/*
 * Defines the scheduler events: section clicks, tab selection, date and time selection, and the
 * scheduler impression. The section, tab and time-selection events add the prescheduler context
 * through track. The date and impression events instead carry origin as a plain parameter. The
 * rider id comes from the authentication provider, and the selected sub-service comes from a Hilt
 * entry point on the application instance, so these companions need the application and its
 * dependency graph to be in place.
 */
package via.rider.analytics.logs.trip.prescheduling

import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.Date
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.ViaRiderApplication
import via.rider.features.authentication.domain.AuthenticationServiceProvider
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.frontend.entity.ride.recurring.RecurringType
import via.sdk.consentmanager.ConsentType

/**
 * A section of the scheduler was opened for a timeslot method.
 */
class ScheduleSectionEvents(
    method: String?,
    context: PreschedulerAnalyticsContext,
    section: String?,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "schedule_section_click"

    init {
        parameters["method"] = stringOrNull(method)
        parameters["section"] = stringOrNull(section)
        track(context)
    }

    /**
     * Takes a BookingAnalyticsInfo and converts it with toContext, which passes only the rider,
     * sub-service and origin.
     */
    constructor(method: String?, info: BookingAnalyticsInfo, section: String?) : this(method, info.toContext(), section)

    companion object {
        // Indexed by section position: 0 is "time", 1 is "repeat" and 2 is "repeat_end".
        private val sectionNames = listOf("time", "repeat", "repeat_end")

        @JvmStatic
        fun sectionName(sectionIndex: Int): String = sectionNames.getOrElse(sectionIndex) { "null" }

        @JvmStatic
        fun riderId(): String? = AuthenticationServiceProvider.get().getRiderId()

        @JvmStatic
        fun forSection(tab: String?, origin: String?, section: String?) =
            ScheduleSectionEvents(tab, BookingAnalyticsInfo(riderId(), TabSelectedAnalyticsEvent.subService(), origin), section)
    }
}

/**
 * A timeslot method tab was selected in the scheduler.
 */
class TabSelectedAnalyticsEvent(method: String?) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "schedule_tab_selected"

    init {
        parameters["method"] = stringOrNull(method)
        // Only the rider and the sub-service go into this context. No origin is given, unlike in
        // the section event.
        track(PreschedulerAnalyticsContext(ScheduleSectionEvents.riderId(), subService()))
    }

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface SubServiceEntryPoint {
        fun subServiceRepository(): SubServiceRepository
    }

    companion object {
        /** The id of the sub-service the rider has selected. */
        @JvmStatic
        fun subService(): String? = EntryPoints.get(ViaRiderApplication.getInstance(), SubServiceEntryPoint::class.java)
            .subServiceRepository().getSelectedSubServiceId()
    }
}

class ScheduleDateSelectedEvent(
    method: String?,
    origin: String?,
    isPredeterminedSingleTimeslot: Boolean,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "schedule_date_selected"

    init {
        parameters["method"] = stringOrNull(method)
        parameters["origin"] = stringOrNull(origin)
        parameters["is_predetermined_single_timeslot"] = isPredeterminedSingleTimeslot.toString()
    }
}

/**
 * The rider chose a time, and a repetition for a recurring ride.
 */
class ScheduleSelectedEvent(
    date: Date?,
    windowMinutes: Long,
    method: String?,
    recurringType: RecurringType?,
    isPredeterminedSingleTimeslot: Boolean,
    info: BookingAnalyticsInfo,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "schedule_selected"

    init {
        // date?.time is a nullable count of epoch milliseconds, so a null date is sent as the text
        // "null".
        parameters["selected_time"] = date?.time.toString()
        parameters["window_minutes"] = windowMinutes.toString()
        parameters["method"] = stringOrNull(method)
        parameters["recurring_type"] = stringOrNull(recurringType?.name)
        parameters["is_predetermined_single_timeslot"] = isPredeterminedSingleTimeslot.toString()
        track(info.toContext())
    }
}

/**
 * The scheduler was shown with the timeslot method in use.
 */
class SchedulerImpressionEvent(
    method: String?,
    origin: String?,
    hasTodayNowBooking: Boolean,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "schedule_impression"

    init {
        parameters["method"] = stringOrNull(method)
        parameters["origin"] = stringOrNull(origin)
        parameters["has_today_now_booking"] = hasTodayNowBooking.toString()
    }
}
