/*
 * Produces the list of sub-service ids to use, reading dev settings, the stored selection, the
 * account's active sub-services and app configuration in the order documented on the class. Each
 * step returns early, so later sources are read only when earlier ones yield nothing.
 */
package via.rider.features.subservices.usecase

import via.rider.account.data_manager.AccountManager
import via.rider.features.debug.settings.repository.DevSettingsRepository
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.infra.logging.ViaLogger
import via.rider.repository.LocalRiderConfigurationRepository

/**
 * Resolves which sub service IDs to use.
 *
 * Precedence:
 * 1) Dev override
 * 2) User-selected sub service, if it is still active
 * 3) First active sub service of the account
 * 4) All available sub services from the app configuration
 */
class ResolveSubServicesUseCase(
    private val defaultDevOverrideSubService: String,
    private val accountManager: AccountManager,
    private val configurationRepository: LocalRiderConfigurationRepository,
    private val subServiceRepository: SubServiceRepository,
    private val devSettingsRepository: DevSettingsRepository,
) {

    private val logger = ViaLogger.getLogger(ResolveSubServicesUseCase::class.java)

    /**
     * An override counts only when it is non-null, non-empty and different from the injected
     * default value, so the default behaves like no override.
     */
    private fun isValidDevOverride(devOverrideSubService: String?): Boolean =
        !devOverrideSubService.isNullOrEmpty() &&
            !devOverrideSubService.equals(defaultDevOverrideSubService)

    fun execute(): List<String> = resolveSubServices()

    operator fun invoke(): List<String> = resolveSubServices()

    fun resolveSubServices(): List<String> {
        val devOverrideSubService = devSettingsRepository.getDevOverrideSubService()
        if (isValidDevOverride(devOverrideSubService)) {
            logger.debug("Using dev override sub service: $devOverrideSubService")
            // isValidDevOverride rejects null, so the value is non-null here.
            return listOf(devOverrideSubService!!)
        }
        val selected = subServiceRepository.getSelectedSubServiceId()
        val activeSubServiceIds = subServiceRepository.getActiveSubServiceIds()
        // A stored selection that is no longer among the active ids is ignored here rather than
        // cleared.
        if (selected != null && activeSubServiceIds.contains(selected)) {
            logger.debug("Using user selected sub service: $selected")
            return listOf(selected)
        }
        val activeServices = accountManager.getData().accountResponse?.activeSubServices
        if (!activeServices.isNullOrEmpty()) {
            logger.debug("Using first sub service in list: ${activeServices.mapNotNull { it.type }}")
            // Entries with a null type are dropped before taking one; for example, types [null,
            // "b", "c"] give ["b"]. If every type is null, the result is empty and configuration
            // is not consulted.
            return activeServices.mapNotNull { it.type }.take(1)
        }
        logger.debug("Using all sub services")
        // Returns the configuration map's values, not its keys, and an empty list when the map or
        // its sub-service config is missing.
        return configurationRepository.getAppConfigurationMap()?.subServiceConfig?.values?.toList()
            .orEmpty()
    }
}
