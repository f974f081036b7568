/*
 * Turns the raw consent types value of the rider configuration into typed objects with Jackson.
 * Callers use the one shared instance.
 */
package via.rider.features.consent_manager.mapper

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import via.rider.features.consent_manager.model.RiderConfigurationConsentObject
import via.rider.features.consent_manager.model.RiderConfigurationConsentType
import via.rider.infra.logging.ViaLogger

/** Reads the consent types of the rider configuration (its raw JSON list); entries it cannot read are left out. */
class RiderConfigurationConsentMapper private constructor() {
    private val objectMapper = ObjectMapper()

    fun map(consentTypes: Any?): RiderConfigurationConsentType? {
        // A value that is not a list gives null, but a list always gives a result, even when none
        // of its entries can be read.
        val entries = consentTypes as? List<*> ?: return null
        // Each entry is converted on its own, so a bad entry is logged and dropped without losing
        // the rest.
        return RiderConfigurationConsentType(entries.mapNotNull { entry ->
            runCatching { objectMapper.convertValue(entry, object : TypeReference<RiderConfigurationConsentObject>() {}) }
                .onFailure { logger.warning("unreadable consent type: $entry", it) }
                .getOrNull()
        })
    }

    companion object {
        private val logger = ViaLogger.getLogger(RiderConfigurationConsentMapper::class.java)

        @JvmStatic
        val instance = RiderConfigurationConsentMapper()
    }
}
