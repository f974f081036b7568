/*
 * Collects the names of intermodal features whose toggles are on, asking each injected check in
 * turn.
 */
package via.rider.features.timeslots.usecase

import javax.inject.Inject

class IntermodalFeaturesUseCase @Inject constructor(
    private val isRecurringIntermodalEnabledUseCase: RecurringInIntegratedTransitUseCase,
    private val isMultiLegsIntermodalEnabledUseCase: MultiLegsIntermodalEnabledUseCase
) {

    /**
     * Result order is fixed: RECURRING_INTERMODAL before MULTI_VIA_LEGS; an empty list means
     * neither check returned true.
     */
    fun getEnabledIntermodalFeatures(): List<String> {
        val enabledFeatures = mutableListOf<String>()

        if (isRecurringIntermodalEnabledUseCase.isRecurringInIntegratedTransitEnabled()) {
            enabledFeatures.add("RECURRING_INTERMODAL")
        }

        if (isMultiLegsIntermodalEnabledUseCase.isMultiLegsIntermodalEnabled()) {
            enabledFeatures.add("MULTI_VIA_LEGS")
        }

        return enabledFeatures
    }

}
