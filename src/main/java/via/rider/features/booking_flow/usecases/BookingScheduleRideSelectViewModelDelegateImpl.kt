/*
 * Builds and holds the ride-scheduling selection for the booking flow. A load requests
 * prescheduled timeslots and turns each timeslot-method response into a TimeslotMethodPlan: its
 * days, its flat list of times, its recurring end days and its recurring options. It then picks a
 * starting selection, either a default or the time nearest a deeplink time, and publishes it in
 * one StateFlow as a Result. Each user action (date, time, method tab, time picker, recurring
 * toggles and end day) rewrites the current successful value through updateRideSchedule. Loads run
 * through a cancellable loader that clearSelection and resetToInitialSelectionState cancel, and
 * analytics helpers read the published state after or during those updates.
 */
package via.rider.features.booking_flow.usecases

import android.content.Context
import android.text.format.DateFormat
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import com.pelvevan.design_system.AppTheme
import hinwech.neumunster.R
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.abs
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.trip.prescheduling.BookingAnalyticsInfo
import via.rider.analytics.logs.trip.prescheduling.RecurringRideToggledEvent
import via.rider.analytics.logs.trip.prescheduling.ScheduleDateSelectedEvent
import via.rider.analytics.logs.trip.prescheduling.ScheduleSectionEvents
import via.rider.analytics.logs.trip.prescheduling.ScheduleSelectedEvent
import via.rider.analytics.logs.trip.prescheduling.TabSelectedAnalyticsEvent
import via.rider.components.timepicker.timeslots.DayOfWeek
import via.rider.features.authentication.domain.GetUserIdUseCase
import via.rider.features.booking_flow.entities.BookingScheduleRide
import via.rider.features.booking_flow.extensions.normalized
import via.rider.features.booking_flow.extensions.toDayOfWeek
import via.rider.features.booking_flow.extensions.toEndOfDay
import via.rider.features.booking_flow.extensions.toRecurringEndDate
import via.rider.features.booking_flow.mapper.WeekDaysMapper
import via.rider.features.booking_flow.ui.schedule.entities.RecurringRideAvailability
import via.rider.features.booking_flow.ui.schedule.entities.RecurringSelectionOption
import via.rider.features.booking_flow.ui.schedule.entities.RecurringSelectionType
import via.rider.features.booking_flow.ui.schedule.entities.RideScheduleSelection
import via.rider.features.booking_flow.ui.schedule.entities.RideSchedulePlan
import via.rider.features.booking_flow.ui.schedule.entities.TimeslotMethodPlan
import via.rider.features.common.TimeConverter
import via.rider.features.common.use_case.AccessibilityStateChecker
import via.rider.features.deeplinks.repository.DeeplinkRepository
import via.rider.features.deeplinks.repository.DeeplinkTime
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.features.timeslots.usecase.RecurringInIntegratedTransitUseCase
import via.rider.frontend.entity.ride.recurring.BookingTypeEnum
import via.rider.frontend.entity.ride.recurring.RecurringType
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse
import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.rider.infra.logging.ViaLogger
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.PrescheduleRepository
import via.rider.util.DateFormats
import via.rider.util.TimeFormatter

/**
 * The delegate interface is implemented over the single stateFlow below. Every override either
 * replaces the flow value outright or transforms its current successful value. The Context
 * supplies string resources, the date-time format and the 24-hour setting. Repositories and use
 * cases supply timeslots, work-day groups, feature toggles, accessibility state and deeplink
 * times.
 */
class BookingScheduleRideSelectViewModelDelegateImpl(
    private val context: Context,
    private val prescheduleRepository: PrescheduleRepository,
    private val localFeatureToggleRepository: LocalFeatureToggleRepository,
    private val isAccessibilityEnabledUseCase: AccessibilityStateChecker,
    private val recurringDaysMapper: WeekDaysMapper,
    private val getWorkDaysUseCase: GetWorkDaysUseCase,
    private val isRecurringIntermodalEnabledUseCase: RecurringInIntegratedTransitUseCase,
    private val deeplinkRepository: DeeplinkRepository,
    private val getUserIdUseCase: GetUserIdUseCase,
    private val subServiceRepository: SubServiceRepository
) : BookingScheduleRideSelectViewModelDelegate {

    companion object {
        /**
         * The logger is obtained with the delegate interface class, not with this implementation
         * class.
         */
        private val logger = ViaLogger.getLogger(BookingScheduleRideSelectViewModelDelegate::class.java)
    }

    /**
     * Snapshot taken by saveCurrentSelection and used at most once by
     * resetToInitialSelectionState, which clears it after restoring. It holds null when the state
     * was empty or failed at save time.
     */
    private var savedInitialSelection: BookingScheduleRide? = null

    /**
     * Both clearSelection and resetToInitialSelectionState call cancel() on this loader. Load
     * bodies check ensureActive before writing, so a load whose coroutine is cancelled does not
     * publish its result.
     */
    private var stateLoader = CancellableInitialStateLoader()

    /**
     * Null means nothing is loaded: before the first load, while a load runs, or after a clear. A
     * failure holds the load error. A success holds the plans together with the current selection.
     */
    private val stateFlow = MutableStateFlow<Result<BookingScheduleRide>?>(null)
    /**
     * Read-only view that getScheduleState returns and that the tracking helpers read.
     */
    private val selectionState = stateFlow.asStateFlow()

    /**
     * Emits the selected TimeslotTime of each successful state and skips null and failed states.
     */
    private val selectedTime: Flow<TimeslotTime> = stateFlow
        .map { result -> result?.getOrNull()?.selectedTime() }
        .filterNotNull()

    /**
     * Formats day labels for formats other than RANGE.
     */
    private val dayLabelFormat = DateFormats.dateFormat()

    /**
     * Formats RANGE day labels and the label of every recurring end day.
     */
    private val timeLabelFormat = DateFormats.dateTimeFormat(context)

    // Returns false when the selected time cannot be recurring (recurring end day index kept as the last one).
    private fun getRecurringSelectionType(timeslotPlan: TimeslotMethodPlan): RecurringEnd {
        // The end-day index starts at the last end day. With five end days it is 4, and with none
        // it is -1. Plans that allow an empty end date start as endless and pre-selected. All
        // other plans start with an end date that is not selected.
        val maxIndex = timeslotPlan.allRecurringEndDays.size - 1
        return if (timeslotPlan.isAllowEmptyEndDateTimestamp)
            RecurringEnd.EndlessRecurring(selected = true, index = maxIndex)
        else
            RecurringEnd.EndDateRecurrence(selected = false, index = maxIndex)
    }

    /**
     * Replaces the availability on the two option kinds that carry one, and passes the disabled
     * option through unchanged. Date and time changes call this so the recurring toggle follows
     * whether the new time is in the future and beyond the blocked window.
     */
    private fun withAvailability(
        option: RecurringSelectionOption,
        availability: RecurringRideAvailability
    ): RecurringSelectionOption = when (option) {
        is RecurringSelectionOption.CustomRecurringDaySelection -> option.copy(availability = availability)
        is RecurringSelectionOption.PreDefinedRecurringIntervalSelection -> option.copy(availability = availability)
        RecurringSelectionOption.RecurringRideSelectionDisabled -> option
    }

    private fun withEndDayIndex(
        end: RecurringEnd,
        maxIndex: Int
    ): RecurringEnd {
        // Keeps the end kind and its selected flag and stores the given index as the chosen
        // end-day position. Callers pass the chosen index itself. For example, setEndDaySelection
        // forwards the user's index unchanged.
        val updatedRecurringEnd = when (end) {
            is RecurringEnd.EndlessRecurring -> end.copy(index = maxIndex)
            is RecurringEnd.EndDateRecurrence -> end.copy(index = maxIndex)
        }
        logger.info("set recurring end day selection: $maxIndex")
        return updatedRecurringEnd
    }

    /**
     * loadRideSchedule never passes selectedTimeslotIndex, so the default from
     * getDefaultTimeslotIndex applies. Without a deeplink, the first day and the first time of the
     * chosen plan are selected. Index 0 of availableTimes is the first day's first time, because
     * times are flattened day by day.
     */
    private fun buildScheduleSelection(
        schedulePlan: RideSchedulePlan,
        selectedTimeslotIndex: Int = getDefaultTimeslotIndex(schedulePlan.timeslotMethodPlans),
        deeplinkTime: DeeplinkTime?
    ): RideScheduleSelection = when (deeplinkTime) {
        null -> {
            // With no plans, this lookup throws. So does createAvailability below when the plan
            // has no times. Either exception surfaces as a failure result through runCatching in
            // loadScheduleRideDetails.
            val selectedTimeslotPlan = schedulePlan.timeslotMethodPlans.elementAt(selectedTimeslotIndex)
            val selectedTimeslotAvailability = createAvailability(
                timeslotPlan = selectedTimeslotPlan,
                selectedTimeIndex = 0
            )
            RideScheduleSelection(
                selectedTimeslotMethodIndex = selectedTimeslotIndex,
                selectedTimeslotDayIndex = 0,
                selectedTimeslotTimeIndex = 0,
                isRecurringRideSelectedByUser = false,
                recurringRideSelection = createAvailabilityOption(
                    timeslotPlan = selectedTimeslotPlan,
                    availability = selectedTimeslotAvailability,
                    selectedTimeslotDayIndex = 0
                ),
                availableRecurringEndDays = selectedTimeslotPlan.allRecurringEndDays,
                recurringEndDayDrawerSelection = getRecurringSelectionType(selectedTimeslotPlan),
                primaryButtonText = selectedTimeslotPlan.prescheduledSelectionButtonText
            )
        }

        else -> {
            logger.info("using deeplink schedule selection")
            createDeeplinkSchedule(
                schedulePlan = schedulePlan,
                deeplinkTime = deeplinkTime
            )
        }
    }

    /**
     * `now` is captured once when the formatter is built. Labels computed later still treat times
     * up to that instant as now.
     */
    private fun createTimeLabelFormatter(response: PrescheduledTimeslotsResponse): (TimeslotTime) -> String {
        val now = Date()
        // A missing duration counts as 1800 seconds, or 30 minutes. For a 10:00 slot, RANGE shows
        // 10:00 to 10:30 and MEDIAN shows 10:15.
        val durationMs = TimeUnit.SECONDS.toMillis(response.timeslotDurationSec ?: 1800L)

        return { time ->
            when {
                time.dateTime <= now -> context.getString(R.string.scheduler_now)
                else -> {
                    when (response.timeslotFormatType) {
                        // The range end is the start plus the full duration.
                        TimeslotFormatType.RANGE -> TimeFormatter.formatTimeRange(time.dateTime, Date(time.dateTime.time + durationMs))
                        TimeslotFormatType.MEDIAN -> {
                            // The median is the start plus half the duration.
                            val median = Date(time.dateTime.time + durationMs / 2)
                            TimeFormatter.formatTime(median)
                        }

                        else -> TimeFormatter.formatTime(time.dateTime)
                    }
                }
            }
        }
    }

    /**
     * The subtitle is chosen by the method's literal name. Any other method name gives no
     * subtitle.
     */
    private fun getTimeSlotSubtitle(response: PrescheduledTimeslotsResponse) = when (response.timeSlotMethod) {
        "arrival" -> context.getString(R.string.scheduler_arrive_by_subtitle)
        "departure" -> context.getString(R.string.scheduler_depart_at_subtitle)
        else -> null
    }

    // Applies the update to the current selection; a missing or failed state is reset to null.
    private fun updateRideSchedule(update: (RideScheduleSelection, TimeslotMethodPlan) -> RideScheduleSelection) {
        // MutableStateFlow.update retries its lambda when another write lands first, so logging
        // and tracking calls inside an update lambda can run more than once. Callers' lambdas
        // receive the plan selected before their change, not the plan selected after it.
        stateFlow.update { result ->
            result?.getOrNull()?.let { currentRideSchedule ->
                val updatedRideSchedule = currentRideSchedule.copy(
                    rideScheduleSelection = update(
                        currentRideSchedule.rideScheduleSelection,
                        currentRideSchedule.selectedPlan()
                    )
                )
                // Data-class equality keeps no-op updates out of the log.
                if (currentRideSchedule != updatedRideSchedule) {
                    logger.info(
                        "updating ride schedule \n   from: $currentRideSchedule" +
                                " \n   to:   $updatedRideSchedule"
                    )
                }
                Result.success(updatedRideSchedule)
            }
        }
    }

    // Groups the timeslot dates by day and builds the days, times and recurring end days lists.
    private suspend fun buildTimeslotGroups(
        response: PrescheduledTimeslotsResponse,
        timeslotMethods: PrescheduledTimeslotsMethodsResponse,
        returnTripStartTimestamp: Long?
    ): Triple<List<TimeslotDay>, List<TimeslotTime>, List<RecurringEndDay>> {
        // The dates come first: the current time they may start with is then at or before the
        // `now` of the formatter and of the flags below, and is labelled as now.
        val timeslotDates = getTimeslotDates(response, timeslotMethods, returnTripStartTimestamp)
        val dayLabelFormatter = createDayLabelFormatter(response)
        val timeLabelFormatter = createTimeLabelFormatter(response)
        val now = Date()
        // Dates whose toEndOfDay Calendars are equal share one TimeslotDay. groupBy keeps the
        // order in which keys first appear and the order inside each group. Times are then
        // flattened day by day, so a time's index in availableTimes runs across all days, not
        // within one day.
        val times = timeslotDates
            .groupBy { date -> Calendar.getInstance().toEndOfDay(date) }
            .mapKeys { (calendar, _) -> TimeslotDay(calendar, dayLabelFormatter) }
            .flatMap { (day, dates) ->
                val dayTimes = dates.map { date ->
                    TimeslotTime(day, date, response.timeslotWindow(), date <= now, timeLabelFormatter)
                }
                // Each day keeps its own times in timeslotTimes, which setSelectedDate uses to
                // find the nearest time on a newly chosen day.
                day.timeslotTimes = dayTimes
                dayTimes
            }
        // Days come out in the same order as their first times.
        val days = times.map { it.day }.distinct()
        // There is exactly one end day per day, at the same index. invalidateRecurringEndDays and
        // setSelectedTime rely on this when they drop end days by the selected day index.
        val endDays = days.map { day ->
            val calendar = day.day.toRecurringEndDate()
            RecurringEndDay(calendar, timeLabelFormat.format(calendar.time))
        }
        return Triple(days, times, endDays)
    }

    /**
     * There are three outcomes. A time that is not in the future hides the recurring option. A
     * future time before the blocking cutoff disables it with a message. Any later time makes it
     * active. The index must be valid for availableTimes, or the lookups throw.
     */
    private fun createAvailability(
        timeslotPlan: TimeslotMethodPlan,
        selectedTimeIndex: Int
    ): RecurringRideAvailability {
        if (timeslotPlan.isTimeslotInFuture(selectedTimeIndex)) {
            if (timeslotPlan.isRecurringDayAvailable(selectedTimeIndex)) {
                return RecurringRideAvailability.RecurringRideActive
            }
            // The days-ahead value is passed to the message as a format argument, so a null value
            // is passed as null.
            return RecurringRideAvailability.RecurringRideDisabled(
                context.getString(
                    R.string.scheduler_subtitle_recurring_ride_blocked,
                    timeslotPlan.daysAheadToPreventRecurringRides
                )
            )
        }
        return RecurringRideAvailability.RecurringRideHidden
    }

    // Adds the current time as an extra first option when on-demand booking is allowed
    // and the first timeslot does not already start now.
    private fun getTimeslotDates(
        response: PrescheduledTimeslotsResponse,
        timeslotMethods: PrescheduledTimeslotsMethodsResponse,
        returnTripStartTimestamp: Long?
    ): List<Date> {
        // Opening timestamps are in seconds. For a return trip, only openings strictly after the
        // return trip start are kept, and on-demand booking is then never allowed.
        val timestamps = if (returnTripStartTimestamp != null) {
            response.timeslotOpeningTs?.filter { it > returnTripStartTimestamp }.orEmpty()
        } else {
            response.timeslotOpeningTs.orEmpty()
        }
        val dates = timestamps.map { Date(TimeUnit.SECONDS.toMillis(it)) }
        // The current time is kept only when on-demand booking is allowed. It is dropped only when
        // normalized() of now equals the Calendar of the first opening. With no openings at all,
        // the current time is the only entry.
        val nowDate = Calendar.getInstance()
            .takeIf { isOnDemandBookingAllowed(response, timeslotMethods, returnTripStartTimestamp) }
            ?.takeIf { now ->
                val firstDate = dates.getOrNull(0) ?: return@takeIf true
                val first = Calendar.getInstance().apply { time = firstDate }
                now.normalized() != first
            }
            ?.time
        // Prepending keeps the current time, when present, as option 0.
        return listOfNotNull(nowDate) + dates
    }

    /**
     * Built anew for each event, with the same "book_ride" flow name that the date-selected event
     * uses.
     */
    private fun buildBookingAnalyticsInfo(): BookingAnalyticsInfo = BookingAnalyticsInfo(
        ScheduleSectionEvents.riderId(),
        TabSelectedAnalyticsEvent.subService(),
        "book_ride",
    )

    /**
     * `now` is the end-of-day Calendar for today. Any day key at or before it is labelled as
     * today. Other days use the date-time format for RANGE plans and the date format otherwise.
     */
    private fun createDayLabelFormatter(response: PrescheduledTimeslotsResponse): (TimeslotDay) -> String {
        val now = Calendar.getInstance().toEndOfDay(Date())
        return { day ->
            when {
                day.day <= now -> context.getString(R.string.scheduler_today)
                response.timeslotFormatType == TimeslotFormatType.RANGE -> timeLabelFormat.format(day.day.time)
                else -> dayLabelFormat.format(day.day.time)
            }
        }
    }

    /**
     * Builds one list of RecurringDay per work-day group. Each list comes from the mapper with a
     * predicate that marks the days belonging to that group.
     */
    private suspend fun getRecurringAvailableDaysGroups(response: PrescheduledTimeslotsResponse): List<List<RecurringDay>> {
        val schedule = getWorkDaysUseCase.loadWorkDaysGroups(response)
        return schedule.map { daysOfWeek ->
            recurringDaysMapper.buildWeekDays { day -> day in daysOfWeek }
        }
    }

    private fun getRecurringDaysOfWeek(
        planOption: RecurringSelectionOption.CustomRecurringDaySelection
    ): List<DayOfWeek> = with(planOption) {
        // Sorting by the day value fixes the order of the DayOfWeek list that getRecurrenceDetails
        // returns.
        distinctRecurringDays
            .sortedBy { it.day }
            .map { it.day.toDayOfWeek() }
    }

    private fun createDeeplinkSchedule(
        schedulePlan: RideSchedulePlan,
        deeplinkTime: DeeplinkTime
    ): RideScheduleSelection {
        val deeplinkTimestamp = deeplinkTime.timestamp
        val deeplinkTimeslotMethod = deeplinkTime.timeslotMethod
        val schedulePlanList = schedulePlan.timeslotMethodPlans
        // The first plan whose method name matches the deeplink's method is used. If none matches,
        // the last plan is used.
        val planToSchedule = schedulePlanList.firstOrNull {
            it.timeslotMethodName == deeplinkTimeslotMethod
        } ?: schedulePlanList.last()
        val schedulePlanIndexToSchedule = schedulePlanList.indexOf(planToSchedule)
        val deeplinkTimeMillis = TimeConverter.toMillis(deeplinkTimestamp)
        val deeplinkDate = Date(deeplinkTimeMillis)
        val timeOptions = planToSchedule.availableTimes
        // A plan with no times makes first() throw, which the load turns into a failure result.
        val time = if (timeOptions.size <= 1) {
            timeOptions.first()
        } else {
            timeOptions
                .drop(n = 1)
                .fold(initial = timeOptions.first()) { currentSelection, slot ->
                    val currentDiff = abs(currentSelection.dateTime.time - deeplinkDate.time)
                    val slotDiff = abs(slot.dateTime.time - deeplinkDate.time)
                    if (currentDiff <= slotDiff) currentSelection else slot
                }
        }
        val selectedTimeslotIndex = planToSchedule.availableTimes.indexOf(time)
        // The day index is found through the time's own TimeslotDay.
        val selectedTimeslotDayIndex = planToSchedule.availableDays.indexOfFirst { dayOfTime -> dayOfTime == time.day }
        val availability = createAvailability(
            timeslotPlan = planToSchedule,
            selectedTimeIndex = selectedTimeslotIndex
        )
        // Unlike a user date change, the full end-day list is offered here, and the end index
        // starts at the last end day.
        return RideScheduleSelection(
            selectedTimeslotMethodIndex = schedulePlanIndexToSchedule,
            selectedTimeslotDayIndex = selectedTimeslotDayIndex,
            selectedTimeslotTimeIndex = selectedTimeslotIndex,
            isRecurringRideSelectedByUser = false,
            recurringRideSelection = createAvailabilityOption(
                timeslotPlan = planToSchedule,
                availability = availability,
                selectedTimeslotDayIndex = selectedTimeslotDayIndex
            ),
            availableRecurringEndDays = planToSchedule.allRecurringEndDays,
            recurringEndDayDrawerSelection = getRecurringSelectionType(planToSchedule),
            primaryButtonText = planToSchedule.prescheduledSelectionButtonText
        )
    }

    /**
     * The 24-hour check and the theme lookup run when the composable lambda is invoked during
     * composition, not at load time.
     */
    private fun getTimePickerTextStyle(): @Composable () -> TextStyle = {
        if (DateFormat.is24HourFormat(context)) {
            AppTheme.typography.timePicker24Hour
        } else {
            AppTheme.typography.timePicker12Hour
        }
    }

    private suspend fun getTimeslotTypePlans(
        timeslots: List<PrescheduledTimeslotsResponse>,
        timeslotMethods: PrescheduledTimeslotsMethodsResponse,
        returnTripStartTimestamp: Long?,
    ): List<TimeslotMethodPlan> {
        // The departure plan always comes first.
        val departureResponse = timeslots.firstOrNull { it.timeSlotMethod == "departure" }
        // minus removes the departure response once, and minus(null) removes nothing.
        // filterNotNull then drops the leading null when there is no departure. For example,
        // [arrival, departure] becomes [departure, arrival], and all other responses keep their
        // order.
        return listOf(departureResponse).plus(
            timeslots.minus(departureResponse),
        ).filterNotNull().map { response ->
            val groups = buildTimeslotGroups(
                response = response,
                timeslotMethods = timeslotMethods,
                returnTripStartTimestamp = returnTripStartTimestamp
            )

            val isOnDemandBookingAllowed = isOnDemandBookingAllowed(
                response = response,
                timeslotMethods = timeslotMethods,
                returnTripStartTimestamp = returnTripStartTimestamp
            )

            val isFirstAvailable = response.isPredeterminedSingleTimeslot
            val isRecurrence = response.isAllowEmptyEndDateTimestamp
            // A missing call-to-action becomes an empty title. The button text is trimmed, and
            // stays null when missing.
            val subtitle: String = response.prescheduledSelectorCallToAction.orEmpty()
            val description = getTimeSlotSubtitle(response)
            val ctaButtonLabel = response.prescheduledSelectionButtonText?.trim()

            TimeslotMethodPlan(
                timeslotMethodName = response.timeSlotMethod,
                isShowNowTimestampAllowed = isOnDemandBookingAllowed,
                timeslotFormatType = response.timeslotFormatType,
                isPredeterminedSingleTimeslot = isFirstAvailable,
                isAllowEmptyEndDateTimestamp = isRecurrence,
                timeslotTitle = subtitle,
                timeslotTimePickerSubtitle = description,
                prescheduledSelectionButtonText = ctaButtonLabel,
                availableDays = groups.first,
                availableTimes = groups.second,
                recurringSelectionType = recurringSelectionType(response),
                allRecurringEndDays = groups.third,
                shouldShowRecurringDisclaimer = isRecurringIntermodalEnabledUseCase.isRecurringInIntegratedTransitEnabled(),
                daysAheadToPreventRecurringRides = response.daysAheadToPreventRecurringRides,
            )
        }
    }

    /**
     * Window length in seconds. A missing duration counts as 1800. START_TIME has no window, and
     * MEDIAN takes half the duration, so 1800 gives 900.
     */
    fun PrescheduledTimeslotsResponse.timeslotWindow(): Long = when (timeslotFormatType) {
        TimeslotFormatType.RANGE -> timeslotDurationSec ?: 1800L
        TimeslotFormatType.START_TIME -> 0L
        TimeslotFormatType.MEDIAN -> (timeslotDurationSec ?: 1800L) / 2
    }

    // Prefers the first on-demand plan that has times, then any plan with times, then the first plan.
    private fun getDefaultTimeslotIndex(timeslotPlans: List<TimeslotMethodPlan>): Int {
        val plansWithTimes = timeslotPlans.filter { it.availableTimes.isNotEmpty() }
        val defaultPlan = plansWithTimes.firstOrNull { it.isShowNowTimestampAllowed }
            ?: plansWithTimes.firstOrNull()
            ?: timeslotPlans.firstOrNull()
        // indexOf gives -1 only when the list is empty, and that is raised to 0. Take a departure
        // plan with no times and an arrival plan with times but no on-demand booking: index 1 is
        // chosen.
        return timeslotPlans.indexOf(defaultPlan).coerceAtLeast(0)
    }

    private fun invalidateDefaultRecurringDay(
        selection: RideScheduleSelection,
        timeslotPlan: TimeslotMethodPlan,
    ): RideScheduleSelection {
        // Availability is recomputed for the current time index, and the recurring day group is
        // looked up again for that time's day.
        logger.info("invalidate default recurring day")
        val availability = createAvailability(
            timeslotPlan = timeslotPlan,
            selectedTimeIndex = selection.selectedTimeslotTimeIndex
        )
        val selectedDay = timeslotPlan.availableTimes[selection.selectedTimeslotTimeIndex].day
        val daysSelection = selection.recurringRideSelection as? RecurringSelectionOption.CustomRecurringDaySelection

        val selectionOption = if (daysSelection != null) {
            val days = (timeslotPlan.recurringSelectionType as? RecurringSelectionType.CustomRecurringDaySelectionType)
                ?.let { findMatchingDayGroup(it, selectedDay) }
            val defaultDay = days?.let { findMatchingDay(it, selectedDay) }
            // Toggled days are kept only while the available days stay the same.
            val toggledDays = daysSelection.selectedRecurringDays.takeIf { daysSelection.availableRecurringDays == days }
            // If the groups differ, for example after moving to a day in another work-day group,
            // the toggled days are cleared and the new group's default day is used.
            daysSelection.copy(
                availability = availability,
                availableRecurringDays = days.orEmpty(),
                defaultSelectedRecurringDay = defaultDay,
                selectedRecurringDays = toggledDays.orEmpty()
            )
        } else {
            // Predefined-interval and disabled options have no per-day data, so they pass through
            // unchanged.
            selection.recurringRideSelection
        }

        return selection.copy(recurringRideSelection = selectionOption)
    }

    private fun invalidateRecurringEndDays(
        selection: RideScheduleSelection,
        timeslotPlan: TimeslotMethodPlan,
    ): RideScheduleSelection {
        logger.info("invalidate recurring End days")
        // End days are aligned with days, so dropping the selected day index keeps only end days
        // from that day onward. With end days D0 to D4 and day index 2, the list is D2, D3, D4.
        val endDays = timeslotPlan.allRecurringEndDays.drop(selection.selectedTimeslotDayIndex)
        val endIndex = when {
            selection.availableRecurringEndDays.isEmpty() -> 0
            else -> {
                val selectedEndDay = selection.availableRecurringEndDays
                    .elementAtOrNull(
                        index = selection.recurringEndDayDrawerSelection.index
                    )
                // The previously chosen end day is kept if it is still listed, and otherwise the
                // first end day is chosen. In the example above, D3 becomes index 1, while D1 is
                // no longer listed and gives 0.
                val endIndex = endDays.indexOfFirst {
                    it.day == selectedEndDay?.day
                }.coerceAtLeast(minimumValue = 0)
                endIndex
            }
        }

        return selection.copy(
            availableRecurringEndDays = endDays,
            recurringEndDayDrawerSelection = withEndDayIndex(
                end = selection.recurringEndDayDrawerSelection,
                maxIndex = endIndex
            )
        )
    }

    /**
     * The cutoff is a Calendar moved by toEndOfDay for today's date, then advanced by the
     * days-ahead value, with null counting as 0. A time at or after the cutoff allows recurring
     * rides.
     */
    private fun TimeslotMethodPlan.isRecurringDayAvailable(index: Int): Boolean {
        return Calendar.getInstance().apply {
            toEndOfDay(Date())
            add(Calendar.DAY_OF_MONTH, daysAheadToPreventRecurringRides ?: 0)
        }.time <= availableTimes[index].dateTime
    }

    private fun TimeslotMethodPlan.isTimeslotInFuture(index: Int): Boolean {
        // Strictly later than this instant. A time equal to now is not in the future.
        return availableTimes[index].dateTime > Date()
    }

    private fun isOnDemandBookingAllowed(
        response: PrescheduledTimeslotsResponse,
        timeslotMethods: PrescheduledTimeslotsMethodsResponse,
        returnTripStartTimestamp: Long?,
    ): Boolean {
        if (returnTripStartTimestamp != null)
            return false
        val bookingTypes = timeslotMethods.bookingTypes.orEmpty()
        val allowAtDoor =
            bookingTypes.any { it == BookingTypeEnum.TODAY_NOW || it == BookingTypeEnum.IMMEDIATE }
        val isArrival = response.timeSlotMethod == "arrival"
        val shouldBlockOnDemandBooking = localFeatureToggleRepository.shouldBlockOnDemandBooking()

        // && binds tighter than ||. Booking is allowed when the booking types include TODAY_NOW or
        // IMMEDIATE and the method is not arrival, or when the feature toggle does not block
        // on-demand booking. For example, an arrival plan with the toggle off is allowed.
        return allowAtDoor && !isArrival || !shouldBlockOnDemandBooking
    }

    /**
     * Timeslots load first, then plans are built, then the starting selection. Accessibility mode
     * is read once at this point. Any exception propagates to runCatching in
     * loadScheduleRideDetails.
     */
    private suspend fun loadRideSchedule(
        stepMetaData: ScheduleRideStepMetadata,
        deeplinkTime: DeeplinkTime?
    ): BookingScheduleRide {
        val timeslots = loadTimeslots(stepMetaData)

        val timeslotPlans = getTimeslotTypePlans(
            timeslots = timeslots,
            timeslotMethods = stepMetaData.timeslotMethods,
            returnTripStartTimestamp = stepMetaData.returnTripStartTimestamp
        )

        val schedule = RideSchedulePlan(timeslotPlans)

        return BookingScheduleRide(
            rideSchedulePlan = schedule,
            rideScheduleSelection = buildScheduleSelection(
                schedulePlan = schedule,
                deeplinkTime = deeplinkTime
            ),
            isAccessibilityMode = isAccessibilityEnabledUseCase.isAccessibilityActive,
            timePickerTextStyle = getTimePickerTextStyle()
        )
    }

    private suspend fun loadTimeslots(stepMetaData: ScheduleRideStepMetadata): List<PrescheduledTimeslotsResponse> =
        coroutineScope {
            prescheduleRepository.loadTimeslots(stepMetaData)
        }

    /**
     * Requests the timeslots of one timeslot method for the step's origin and destination. A
     * failed request resumes with its APIError.
     */
    internal suspend fun loadTimeslotsForMethod(
        stepMetaData: ScheduleRideStepMetadata,
        method: String
    ): PrescheduledTimeslotsResponse = suspendCancellableCoroutine { continuation ->
        prescheduleRepository.requestTimeslots(
            stepMetaData.origin,
            stepMetaData.destination,
            method,
            { response -> continuation.resume(response) }
        ) { error -> continuation.resumeWithException(error) }
    }

    /**
     * The option follows the plan's recurring type. Custom days get the day group containing the
     * selected day, with no days toggled yet. Predefined intervals start at interval 0. Plans for
     * one-time rides only get the disabled option.
     */
    private fun createAvailabilityOption(
        timeslotPlan: TimeslotMethodPlan,
        availability: RecurringRideAvailability,
        selectedTimeslotDayIndex: Int
    ): RecurringSelectionOption = when (val selectionType = timeslotPlan.recurringSelectionType) {
        is RecurringSelectionType.CustomRecurringDaySelectionType -> {
            // getOrNull yields a null day for an invalid index instead of throwing.
            val selectedDay = timeslotPlan.availableDays.getOrNull(index = selectedTimeslotDayIndex)
            val days = findMatchingDayGroup(selectionType, selectedDay)
            val defaultDay = days?.let { findMatchingDay(it, selectedDay) }
            RecurringSelectionOption.CustomRecurringDaySelection(
                availability,
                days.orEmpty(),
                defaultDay,
                emptyList()
            )
        }

        is RecurringSelectionType.PreDefinedRecurringInterval ->
            RecurringSelectionOption.PreDefinedRecurringIntervalSelection(availability, 0)

        RecurringSelectionType.OnTimeOnlyRides -> RecurringSelectionOption.RecurringRideSelectionDisabled
    }

    private fun trackDateSelected() {
        // When called from inside an update lambda, as setSelectedDate does, this reads the state
        // before that update is stored. A date change leaves the selected plan unchanged, so the
        // reported method is still correct.
        val ride = selectionState.value?.getOrNull() ?: return
        val selectedTimeslot = ride.selectedPlan()
        UserEngagementTracking.trackEvent(
            ScheduleDateSelectedEvent(
                selectedTimeslot.timeslotMethodName,
                "book_ride",
                selectedTimeslot.isPredeterminedSingleTimeslot
            )
        )
    }

    /**
     * Runs after the toggle is stored. Only the method name is sent.
     */
    private fun trackRecurringToggled() {
        val ride = selectionState.value?.getOrNull() ?: return
        val timeslotPlan = ride.selectedPlan()
        UserEngagementTracking.trackEvent(RecurringRideToggledEvent(timeslotPlan.timeslotMethodName))
    }

    private fun trackTimeSelected() {
        val ride = selectionState.value?.getOrNull() ?: return
        val selectedTimeslot = ride.selectedPlan()
        UserEngagementTracking.trackEvent(
            ScheduleSectionEvents(
                selectedTimeslot.timeslotMethodName,
                buildBookingAnalyticsInfo(),
                "time"
            )
        )
    }

    /**
     * Sends the selected time and its window in whole minutes, so 900 seconds gives 15 and 90
     * seconds gives 1. It also sends the recurrence type, which is null for rides without
     * recurrence.
     */
    private fun trackRecurringSelected() {
        val bookingInfo = selectionState.value?.getOrNull() ?: return
        UserEngagementTracking.trackEvent(
            ScheduleSelectedEvent(
                bookingInfo.selectedTime().dateTime,
                TimeUnit.SECONDS.toMinutes(bookingInfo.selectedTime().timeWindowInSeconds),
                bookingInfo.selectedPlan().timeslotMethodName,
                getRecurrenceDetails(bookingInfo)?.first,
                bookingInfo.selectedPlan().isPredeterminedSingleTimeslot,
                buildBookingAnalyticsInfo()
            )
        )
    }

    /**
     * Runs after setSelectedTime stores its update, so it reports the newly selected plan.
     */
    private fun trackTabSelected() {
        val ride = selectionState.value?.getOrNull() ?: return
        val selectedTimeslot = ride.selectedPlan()
        UserEngagementTracking.trackEvent(TabSelectedAnalyticsEvent(selectedTimeslot.timeslotMethodName))
    }

    private suspend fun recurringSelectionType(response: PrescheduledTimeslotsResponse): RecurringSelectionType {
        val seriesTypes = response.seriesTypes.orEmpty()
        // CD anywhere in the series types takes precedence and loads the work-day groups. Any
        // other non-empty list becomes predefined intervals with the full list. An empty or
        // missing list means one-time rides only.
        return when {
            seriesTypes.any { it.type == RecurringType.CD } ->
                RecurringSelectionType.CustomRecurringDaySelectionType(getRecurringAvailableDaysGroups(response))

            seriesTypes.isNotEmpty() -> RecurringSelectionType.PreDefinedRecurringInterval(seriesTypes)
            else -> RecurringSelectionType.OnTimeOnlyRides
        }
    }

    override fun saveCurrentSelection() {
        // Null or failed states are saved as null, so a later reset clears the state instead of
        // restoring it.
        val current = stateFlow.value?.getOrNull()
        savedInitialSelection = current

        logger.info("save current ride schedule details to cache: $current")
    }

    override fun resetToInitialSelectionState() {
        logger.info("reset to initial selection ride schedule state")
        // Cancelling first stops an in-flight load from publishing over the restored value.
        stateLoader.cancel()

        savedInitialSelection?.let { saved ->
            logger.debug("resetting ride schedule details to saved initial selection: $saved")

            stateFlow.value = Result.success(saved)

            // The snapshot is used once. A second reset without a new save clears the state.
            savedInitialSelection = null

            return
        }

        logger.debug("no saved initial selection found, resetting ride schedule details to null")

        stateFlow.value = null
    }

    override fun changeRecurringInterval(selectedRecurringOptionIndex: Int) {
        logger.info("recurring interval changed: $selectedRecurringOptionIndex")

        updateRideSchedule { currentSelectionState, _ ->
            val selectionOption =
                (currentSelectionState.recurringRideSelection as? RecurringSelectionOption.PreDefinedRecurringIntervalSelection)
                    ?.copy(selectedRecurringOptionIndex = selectedRecurringOptionIndex)
                    ?: currentSelectionState.recurringRideSelection
            currentSelectionState.copy(recurringRideSelection = selectionOption)
        }
    }

    override fun setEndDaySelection(endDayIndex: Int) {
        logger.info("set end day selection: $endDayIndex")

        // The index is stored without a bounds check. setSelectedTime later reads
        // availableRecurringEndDays at this index.
        updateRideSchedule { currentSelection, _ ->
            currentSelection.copy(recurringEndDayDrawerSelection = withEndDayIndex(currentSelection.recurringEndDayDrawerSelection, endDayIndex))
        }
    }

    override fun toggleRecurringDay(day: RecurringDay) {
        logger.info("toggle recurring day: ${day.dayType}")

        updateRideSchedule { currentSelectionState, _ ->
            val daysSelection = currentSelectionState.recurringRideSelection as? RecurringSelectionOption.CustomRecurringDaySelection
            // Adding or removing relies on RecurringDay equality. Options that are not custom days
            // stay unchanged.
            val selectionOption = daysSelection?.copy(
                selectedRecurringDays = if (daysSelection.selectedRecurringDays.contains(day)) {
                    daysSelection.selectedRecurringDays - day
                } else {
                    daysSelection.selectedRecurringDays + day
                }
            ) ?: currentSelectionState.recurringRideSelection
            currentSelectionState.copy(recurringRideSelection = selectionOption)
        }
    }

    override fun toggleRecurringRide() {
        logger.info("toggle recurring ride")

        updateRideSchedule { currentSelectionState, _ ->
            currentSelectionState.copy(isRecurringRideSelectedByUser = !currentSelectionState.isRecurringRideSelectedByUser)
        }
        // Tracked after the update, so the event follows the toggled state.
        trackRecurringToggled()
    }

    override fun setEndDayFromAccessibility(selection: Date) {
        logger.info("set end day selection via accessibility: $selection")

        val ride = stateFlow.value?.getOrNull() ?: return

        val endDays = ride.rideScheduleSelection.availableRecurringEndDays

        // The nearest end day by milliseconds is chosen, and on a tie the first one. With no end
        // days, nothing changes.
        val chosen = endDays
            .minByOrNull { abs(it.day.timeInMillis - selection.time) }
            ?: return

        val index = endDays.indexOf(chosen)

        setEndDaySelection(index)
    }

    override fun setScheduleSelection(rideSchedule: BookingScheduleRide) {
        // Replaces the whole value, plans included, without going through updateRideSchedule.
        stateFlow.value = Result.success(rideSchedule)
    }

    override fun getRecurrenceDetails(bookingScheduleRide: BookingScheduleRide): Pair<RecurringType, List<DayOfWeek>>? {
        // Custom days give type D with the selected weekdays in order. A predefined interval gives
        // that interval's type with the weekday of the selected time. All other cases give null,
        // including a plan whose type is not predefined intervals.
        return when (val selectionOption = bookingScheduleRide.rideScheduleSelection.recurringRideSelection) {
            is RecurringSelectionOption.CustomRecurringDaySelection ->
                RecurringType.D to getRecurringDaysOfWeek(selectionOption)

            is RecurringSelectionOption.PreDefinedRecurringIntervalSelection -> {
                val intervals =
                    bookingScheduleRide.selectedPlan().recurringSelectionType as? RecurringSelectionType.PreDefinedRecurringInterval
                val recurringOption = intervals?.availableRecurringIntervals?.get(selectionOption.selectedRecurringOptionIndex)
                if (recurringOption != null) {
                    val selectedDayOfWeek = bookingScheduleRide.selectedTime().day.day.toDayOfWeek()
                    recurringOption.type to listOf(selectedDayOfWeek)
                } else {
                    null
                }
            }

            RecurringSelectionOption.RecurringRideSelectionDisabled -> null
        }
    }

    override suspend fun setSelectedDate(dayIndex: Int, isScrollInProgress: Boolean) {
        logger.info("selected date changed: $dayIndex")

        updateRideSchedule { currentSelection, timeslotPlan ->
            val daySelected = timeslotPlan.availableDays[dayIndex]
            // Keeps the current time of day on the newly selected date.
            val targetTime = Calendar.getInstance().apply {
                // Starts from the currently selected time, then sets year, month and day to the
                // new day while hour and minute stay.
                time = timeslotPlan.availableTimes[currentSelection.selectedTimeslotTimeIndex].dateTime
                set(
                    daySelected.day.get(Calendar.YEAR),
                    daySelected.day.get(Calendar.MONTH),
                    daySelected.day.get(Calendar.DAY_OF_MONTH)
                )
            }.time
            // On a tie the first time wins. Moving from Monday 14:30 to a Tuesday with times
            // 09:00, 14:00 and 15:00 targets Tuesday 14:30, and both 14:00 and 15:00 are 30
            // minutes away, so 14:00 is chosen.
            val closestTime = daySelected.timeslotTimes.minByOrNull { abs(it.dateTime.time - targetTime.time) }
            val selectedDateIndex = timeslotPlan.availableDays.indexOf(daySelected)
            val timeslotIndex = timeslotPlan.availableTimes.indexOf(closestTime)
            val availability = createAvailability(timeslotPlan, timeslotIndex)
            val selectionOption = withAvailability(currentSelection.recurringRideSelection, availability)
            // Only a real day change that is not part of a scroll is tracked.
            if (currentSelection.selectedTimeslotDayIndex != selectedDateIndex && !isScrollInProgress) {
                trackDateSelected()
            }
            // The recurring day group is recomputed first, then the end-day list is cut to start
            // at the new day. Both read the new indices.
            invalidateRecurringEndDays(
                invalidateDefaultRecurringDay(
                    currentSelection.copy(
                        selectedTimeslotDayIndex = selectedDateIndex,
                        selectedTimeslotTimeIndex = timeslotIndex,
                        recurringRideSelection = selectionOption
                    ),
                    timeslotPlan
                ),
                timeslotPlan
            )
        }
    }

    override fun getScheduleState(): StateFlow<Result<BookingScheduleRide>?> {
        return selectionState
    }

    /**
     * The state is set to null first, so observers see nothing loaded while the request runs.
     */
    override suspend fun loadScheduleRideDetails(
        stepMetaData: ScheduleRideStepMetadata,
        deeplinkTime: DeeplinkTime?,
        onCompleted: suspend () -> Unit
    ) {
        stateLoader.load {
            stateFlow.value = null

            // runCatching also catches CancellationException. ensureActive in both branches
            // rethrows when this coroutine is cancelled, so a cancelled load writes neither a
            // result nor a failure.
            runCatching {
                logger.info("loading initial state: $stepMetaData")
                loadRideSchedule(stepMetaData, deeplinkTime)
            }.fold(
                onSuccess = { rideSchedule ->
                    coroutineContext.ensureActive()
                    stateFlow.value = Result.success(rideSchedule)
                    trackTimeSelected()
                    onCompleted()
                },
                onFailure = { error ->
                    coroutineContext.ensureActive()
                    stateFlow.value = Result.failure(error)
                }
            )
        }
    }

    override suspend fun setSelectedTime(timeslotIndex: Int) {
        logger.info("selected time changed: $timeslotIndex")

        // The schedule is read before the update. Here timeslotIndex selects a plan in
        // schedulePlan.timeslotMethodPlans and becomes schedulePlanIndex.
        val schedule = selectionState.value?.getOrNull()?.rideSchedulePlan ?: return
        updateRideSchedule { currentSelection, timeslotPlan ->
            val newPlan = schedule.timeslotMethodPlans[timeslotIndex]
            val currentTime = timeslotPlan.availableTimes[currentSelection.selectedTimeslotTimeIndex]
            // The new plan's time nearest the current time is chosen. Moving from 10:20 to a plan
            // with 10:00 and 10:30 picks 10:30, which is 10 minutes away against 20. minBy throws
            // when the new plan has no times.
            val closestTime = newPlan.availableTimes.minBy { abs(it.dateTime.time - currentTime.dateTime.time) }
            val newTimeIndex = newPlan.availableTimes.indexOf(closestTime)
            val newDateIndex = newPlan.availableDays.indexOf(closestTime.day)
            val currentEndDay = currentSelection.availableRecurringEndDays[currentSelection.recurringEndDayDrawerSelection.index]
            // The end-day list is cut to start at the new day, and the end day nearest the
            // previously chosen one by milliseconds is selected.
            val newEndDays = newPlan.allRecurringEndDays.drop(newDateIndex)
            val closestEndDay = newEndDays.minBy {
                abs(currentEndDay.day.timeInMillis - it.day.timeInMillis)
            }
            val newEndDayIndex = newEndDays.indexOf(closestEndDay)
            val recurringEnd = getRecurringSelectionType(newPlan)
            // The current end type is kept when the new plan uses the same kind of end.
            val endToKeep = if (currentSelection.recurringEndDayDrawerSelection.javaClass == recurringEnd.javaClass) {
                currentSelection.recurringEndDayDrawerSelection
            } else {
                recurringEnd
            }
            // Both invalidation steps then run against the new plan. They recompute the recurring
            // day group and find the chosen end day again in the list that was just cut.
            invalidateRecurringEndDays(
                invalidateDefaultRecurringDay(
                    currentSelection.copy(
                        selectedTimeslotMethodIndex = timeslotIndex,
                        selectedTimeslotDayIndex = newDateIndex,
                        selectedTimeslotTimeIndex = newTimeIndex,
                        availableRecurringEndDays = newEndDays,
                        recurringEndDayDrawerSelection = withEndDayIndex(endToKeep, newEndDayIndex),
                        primaryButtonText = newPlan.prescheduledSelectionButtonText
                    ),
                    newPlan
                ),
                newPlan
            )
        }

        // Tracked after the update, so both events report the newly selected plan.
        trackTabSelected()
        trackTimeSelected()
    }

    override suspend fun setTimePickerSelection(timeIndex: Int) {
        logger.info("set time picker selection: $timeIndex")

        // Only the time, its day and the availability change. The recurring day group and the
        // end-day list are left as they are.
        updateRideSchedule { currentSelection, timeslotPlan ->
            val selectedTime = timeslotPlan.availableTimes[timeIndex]
            val selectedDateIndex = timeslotPlan.availableDays.indexOf(selectedTime.day)
            val availability = createAvailability(timeslotPlan, timeIndex)
            currentSelection.copy(
                selectedTimeslotDayIndex = selectedDateIndex,
                selectedTimeslotTimeIndex = timeIndex,
                recurringRideSelection = withAvailability(currentSelection.recurringRideSelection, availability)
            )
        }
    }

    /**
     * True whenever the deeplink repository currently holds a time.
     */
    override fun hasDeeplinkSchedule(): Boolean = deeplinkRepository.getDeeplinkTime() != null

    override fun toggleRepeatDay() {
        logger.info("repeat day toggled")

        updateRideSchedule { currentSelectionState, _ ->
            val recurringEnd = when (val end = currentSelectionState.recurringEndDayDrawerSelection) {
                is RecurringEnd.EndlessRecurring -> end.copy(selected = !end.selected)
                is RecurringEnd.EndDateRecurrence -> end.copy(selected = !end.selected)
            }
            currentSelectionState.copy(recurringEndDayDrawerSelection = recurringEnd)
        }
    }

    override fun clearSelection() {
        logger.info("clear booking step ride schedule")

        // Cancelling first stops an in-flight load from publishing after the clear.
        stateLoader.cancel()

        stateFlow.value = null
    }

    override suspend fun setSelectedTimeForAccessibility(selection: Date) {
        logger.info("set time picker selection via accessibility: $selection")

        val ride = stateFlow.value?.getOrNull() ?: return

        val selectedTimeslot = ride.selectedPlan()

        val timeslotOptions = selectedTimeslot.availableTimes

        // The nearest time across all days of the selected plan is chosen, and on a tie the first
        // one.
        val chosen = timeslotOptions.minByOrNull { abs(it.dateTime.time - selection.time) } ?: return

        val timeIndex = selectedTimeslot.availableTimes.indexOf(chosen)

        // These are two separate updates. setSelectedDate then finds the same time again on its
        // day, since its distance is zero. It also recomputes the recurring day group and the end
        // days, and tracks the date if the day changed.
        setTimePickerSelection(timeIndex)

        val dayIndex = selectedTimeslot.availableDays.indexOf(chosen.day)

        setSelectedDate(dayIndex, isScrollInProgress = false)
    }

    override fun trackScheduleSelection() {
        // Reports the current selection with its recurrence type and selected time.
        trackRecurringSelected()
    }
}
