/*
 * Exposes one boolean feature flag by handing ReadFeatureToggleUseCase a lambda that picks the
 * recurring-in-integrated-transit field from the toggles it supplies.
 */
package via.rider.features.timeslots.usecase

import javax.inject.Inject
import via.rider.features.flexity_reader.data.network.model.GrowthBookFeatureToggles
import via.rider.features.flexity_reader.domain.ReadFeatureToggleUseCase

/**
 * Reads the `enableRecurringInIntegratedTransit` key from
 * `GrowthBookFeatureToggles` via `ReadFeatureToggleUseCase`.
 */
class RecurringInIntegratedTransitUseCase @Inject constructor(
    private val readFeatureToggleUseCase: ReadFeatureToggleUseCase,
) {

    private fun extractRecurringInIntegratedTransit(toggles: GrowthBookFeatureToggles) =
        toggles.enableRecurringInIntegratedTransit

    fun isRecurringInIntegratedTransitEnabled(): Boolean {
        // The use case is invoked with a receiver lambda, so this refers to the
        // GrowthBookFeatureToggles object it passes in.
        return readFeatureToggleUseCase {
            extractRecurringInIntegratedTransit(this)
        }
    }

}
