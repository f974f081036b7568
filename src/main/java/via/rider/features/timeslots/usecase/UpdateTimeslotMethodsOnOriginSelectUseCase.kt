/*
 * Keeps timeslot booking methods in step with the rider's chosen origin. invoke watches the origin
 * flow, turns each new origin into the ids of its nearest service-area polygons and drops
 * emissions whose id list matches the previous one. Each remaining origin is paired with the
 * latest selected sub-service, so either change triggers updateTimeslotMethods. That method uses
 * two prescheduling toggles to set scheduled booking types, load methods for origin and
 * destination, or clear them.
 */
package via.rider.features.timeslots.usecase

import javax.inject.Inject

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import via.rider.features.city.CityManager
import via.rider.features.polygons.PolygonSelector
import via.rider.features.service_area.usecase.GetCityServiceAreaUseCase
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.features.timeslots.repo.TimeslotMethodsRepository
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.ride.recurring.BookingTypeEnum
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository

class UpdateTimeslotMethodsOnOriginSelectUseCase @Inject constructor(
    private val cityManager: CityManager,
    private val getCityServiceAreaUseCase: GetCityServiceAreaUseCase,
    private val getOriginPolygonsUseCase: PolygonSelector,
    private val timeslotMethodsRepository: TimeslotMethodsRepository,
    private val localFeatureToggleRepository: LocalFeatureToggleRepository,
    private val originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository,
    private val timeslotsRepository: PreschedulingTimeslotsRepository,
    private val subServiceRepository: SubServiceRepository,
) {
    /**
     * collect suspends the caller while the chain runs; combine emits nothing until the
     * sub-service flow has produced a value, and the sub-service id itself serves only as a
     * trigger.
     */
    suspend operator fun invoke() {
        originDestinationUserSelectionRepository.getOriginLocationFlow()
            .filterNotNull()
            .distinctUntilChanged()
            .map { it to getOriginPolygonIdsForLocation(it) }
            // react only when the origin falls into a different set of polygons
            .distinctUntilChangedBy { (_, polygonIds) -> polygonIds }
            .map { (origin, _) -> origin }
            .combine(subServiceRepository.selectedSubServiceIdFlow) { origin, subServiceId ->
                origin to subServiceId
            }
            .collect { (origin, _) ->
                updateTimeslotMethods(originLatLng = origin)
            }
    }

    private suspend fun getOriginPolygonIdsForLocation(originLocation: ViaLatLng): List<Int> {
        val serviceArea = getCityServiceAreaUseCase()

        // Without a service area the list is empty, so origins A and B that both lie outside any
        // area give [] twice and only A triggers an update.
        return (serviceArea?.let { getOriginPolygonsUseCase.findNearestPolygon(originLocation.polygonStyleLatLng, it) } ?: listOf()).map { it.id }
    }

    private fun updateTimeslotMethods(originLatLng: ViaLatLng?) {
        if (localFeatureToggleRepository.allowPreschedulingRides() && !localFeatureToggleRepository.isPreschedulingV3Enabled()) {
            val bte = BookingTypeEnum.SCHEDULED

            timeslotsRepository.setBookingTypes(listOf(bte))
            timeslotMethodsRepository.setBookingTypes(listOf(bte))
        }

        // With the V3 toggle on, the method either loads or returns early, and never reaches
        // clear.
        if (localFeatureToggleRepository.allowPreschedulingRides() && localFeatureToggleRepository.isPreschedulingV3Enabled()) {
            if (originLatLng != null) {
                // A latitude or longitude of exactly 0.0 ends the call before loading.
                if (originLatLng.lat == 0.0) return
                if (originLatLng.lng == 0.0) return

                // Destination is optional; null is passed through when none is selected.
                val destination = originDestinationUserSelectionRepository.getDestinationSelection()?.latLng

                timeslotMethodsRepository.loadTimeslotMethods(cityManager.getCurrentCity(), originLatLng, destination)
            }
            return
        }

        timeslotMethodsRepository.clear()
    }
}
