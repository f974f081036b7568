package via.rider.features.booking_flow.usecases

import javax.inject.Inject
import via.rider.components.timepicker.timeslots.DayOfWeek
import via.rider.features.flexity_reader.domain.FlexityReaderConfigRepository
import via.rider.features.timeslots.usecase.RecurringInIntegratedTransitUseCase
import via.rider.frontend.response.PrescheduledTimeslotsResponse

class GetWorkDaysUseCase @Inject constructor(
    private val isRecurringIntermodalEnabledUseCase: RecurringInIntegratedTransitUseCase,
    private val flexityReaderConfigRepository: FlexityReaderConfigRepository
) {

    // Server-provided days as a single group; falls back to every day when the response has none.
    private fun buildDayTypeGroups(timeslotResponse: PrescheduledTimeslotsResponse): List<List<DayOfWeek.DayType>> {
        // An empty server list is treated like a missing one, so the result is never an empty
        // group.
        val serverDays = timeslotResponse.operatingDays?.takeIf { it.isNotEmpty() } ?: DayOfWeek.DayType.entries
        return listOf(serverDays)
    }

    // Client-side days from the flexity reader config, or null when the feature is off
    // or the config has no working days.
    private suspend fun fetchWorkDayGroups(): List<List<DayOfWeek.DayType>>? {
        if (!isRecurringIntermodalEnabledUseCase.isRecurringInIntegratedTransitEnabled()) return null
        val config = flexityReaderConfigRepository.getConfig() ?: return null

        val workingDays = config.flexityReaderSettings?.workingDays ?: return null

        // Active days form one group; every inactive day gets a group of its own.
        // Days without a type are dropped, and groups left empty are removed.
        val activeDayTypes = workingDays.filter { it.isActive == true }
        // A null isActive counts as inactive, so that day gets its own group.
        val allInactiveTypes = workingDays.filter { it.isActive != true }
        // Example: Mon and Tue active, Sat inactive, Sun unset gives [[Mon, Tue], [Sat], [Sun]].
        val groups = listOf(activeDayTypes) + allInactiveTypes.map { listOf(it) }
        return groups
            .map { group -> group.mapNotNull { it.dayType } }
            .filter { it.isNotEmpty() }
    }

    /**
     * Any non-null config result wins, even an empty list, and server days are then ignored.
     */
    suspend fun loadWorkDaysGroups(
        prescheduledTimeslotsResponse: PrescheduledTimeslotsResponse
    ): List<List<DayOfWeek.DayType>> =
        fetchWorkDayGroups() ?: buildDayTypeGroups(prescheduledTimeslotsResponse)
}
