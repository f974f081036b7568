package via.rider.features.passengers_and_luggage.usecase

import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import via.rider.features.passengers_and_luggage.PassengerAndLuggageSelectionDelegate
import via.rider.features.subservices.models.SubServiceModel
import via.rider.features.subservices.repository.SubServiceRepository

/**
 * Reloads the passenger and luggage defaults (the options and their starting counts) after the
 * city or the sub-service changed, so the chips and the passengers step show the new ones.
 */
class RefreshPassengerDefaultsUseCase @Inject constructor(
    private val passengerSelectDelegate: PassengerAndLuggageSelectionDelegate,
    private val subServiceRepository: SubServiceRepository,
    private val scope: CoroutineScope,
) {
    operator fun invoke(selectedSubService: SubServiceModel?) = load(selectedSubService?.id)

    operator fun invoke() = load(subServiceRepository.getSelectedSubServiceId())

    fun refresh() = invoke()

    fun execute() = invoke()

    private fun load(subServiceId: String?) {
        scope.launch { passengerSelectDelegate.loadInitialState(subServiceId) }
    }
}
