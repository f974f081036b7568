/*
 * Watches the selected sub-service id and the city id together. On each change after the first
 * emitted pair, it clears the details, passenger and schedule selections and the booking session.
 * The caller owns the lifecycle: the returned job runs in the given scope until either is
 * cancelled.
 */
package via.rider.features.booking_flow.usecases

import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import via.rider.features.booking_flow.repository.BookingFlowSessionRepository
import via.rider.features.city.CityManager
import via.rider.features.passengers_and_luggage.PassengerAndLuggageSelectionDelegate
import via.rider.features.subservices.repository.SubServiceRepository

/**
 * Choices made in the booking flow (details, passengers, schedule) belong to one city and
 * sub-service: when either changes they are dropped. The values at launch are not a change.
 */
class ResetBookingFlowSelectionsOnSubserviceOrCityIdChangeUseCase @Inject constructor(
    private val subServiceRepository: SubServiceRepository,
    private val cityManager: CityManager,
    private val rideDetailsSelectDelegate: RideDetailsSelectDelegate,
    private val passengerSelectDelegate: PassengerAndLuggageSelectionDelegate,
    private val scheduleRideDelegate: BookingScheduleRideSelectViewModelDelegate,
    private val bookingFlowSessionRepository: BookingFlowSessionRepository,
) {
    /**
     * Example: the launch pair (A, 1) is dropped, and a repeated (A, 1) is filtered by
     * distinctUntilChanged, while (B, 1) or (A, 2) triggers the reset. A null city id counts as a
     * value too, so a change from 1 to null also resets.
     */
    fun launchIn(scope: CoroutineScope): Job =
        combine(
            subServiceRepository.selectedSubServiceIdFlow,
            cityManager.cityInfoFlow.map { it?.cityId },
        ) { subServiceId, cityId -> subServiceId to cityId }
            .distinctUntilChanged()
            .drop(1)
            .onEach {
                rideDetailsSelectDelegate.clear()
                passengerSelectDelegate.clearSelectionState()
                scheduleRideDelegate.clearSelection()
                bookingFlowSessionRepository.clearSession()
            }
            .launchIn(scope)
}
