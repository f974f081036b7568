package via.rider.features.cancellation.use_case

import via.rider.repository.LocalRiderConfigurationRepository

/**
 * Use case responsible for deciding whether the cancellation reasons UI should be
 * enabled. Relies on the locally stored flexity configuration.
 *
 * The lookup first checks for a sub-service specific configuration and otherwise falls back to the
 * "default" entry.
 */
class CancellationReasonsGate(
    private val localRiderConfigurationRepository: LocalRiderConfigurationRepository,
) {
    @JvmOverloads
    fun isReasonsEnabledFor(subServiceKey: String = "default"): Boolean {
        val configs = localRiderConfigurationRepository.getFlexityConfigurationsPerSubService() ?: return false
        // An unknown key falls back to the "default" entry. A missing map, missing entries or a
        // null flag all yield false.
        val configForSubService = configs[subServiceKey] ?: configs["default"]
        return configForSubService?.enableRideCancellationReasons ?: false
    }
}
