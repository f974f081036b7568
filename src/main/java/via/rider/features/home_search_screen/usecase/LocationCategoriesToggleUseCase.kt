/*
 * Decides whether location categories are enabled by requiring a stored reader config whose
 * settings flag is true and two feature toggles read through readFeatureToggleUseCase.
 */
package via.rider.features.home_search_screen.usecase

import via.rider.features.flexity_reader.domain.FlexityReaderConfigRepository
import via.rider.features.flexity_reader.domain.ReadFeatureToggleUseCase
import javax.inject.Inject

class LocationCategoriesToggleUseCase @Inject constructor(
    private val flexityReaderConfigRepository: FlexityReaderConfigRepository,
    private val readFeatureToggleUseCase: ReadFeatureToggleUseCase,
) {

    fun isLocationCategoriesEnabled(): Boolean {
        // With no config at all the feature is off, whatever the toggles say.
        val config = flexityReaderConfigRepository.getConfig() ?: return false

        // Flexity reader config toggle
        val firestoreEnabled = config.flexityReaderSettings?.showRiderLocationCategories == true

        // GrowthBook toggles (both must be true)
        val growthBookEnabled = readFeatureToggleUseCase {
            locationCategoriesEnabled
        }

        val androidKillSwitch = readFeatureToggleUseCase {
            locationCategoriesEnabledAndroid
        }

        // All three must be true, and missing reader settings count as false.
        return firestoreEnabled && growthBookEnabled && androidKillSwitch
    }
}
