package via.rider.features.ride_capping.usecase

import via.rider.features.flexity_reader.domain.FlexityReaderConfigRepository

/** What [RideCappingServiceModelCollector] reads: the flexity config and the constraint of each service. */
data class RideCappingServiceModelProviderUseCase(
    val reader: FlexityReaderConfigRepository,
    val constraint: RideCappingServiceConstraintUseCase,
)
