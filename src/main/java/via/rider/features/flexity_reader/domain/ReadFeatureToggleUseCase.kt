package via.rider.features.flexity_reader.domain

import javax.inject.Inject
import via.rider.features.flexity_reader.data.network.model.GrowthBookFeatureToggles

/** Reads one GrowthBook toggle of the flexity config; a missing config or toggle reads as off. */
class ReadFeatureToggleUseCase @Inject constructor(
    private val flexityReaderConfigRepository: FlexityReaderConfigRepository,
) {
    fun read(selector: (GrowthBookFeatureToggles) -> Boolean?): Boolean =
        flexityReaderConfigRepository.getConfig()?.growthBookFeatureToggles?.let(selector) ?: false

    fun execute(toggle: GrowthBookFeatureToggles.() -> Boolean?): Boolean = read(toggle)

    operator fun invoke(toggle: GrowthBookFeatureToggles.() -> Boolean?): Boolean = read(toggle)
}
