package via.rider.features.consent_manager.model

/** The consents the rider configuration asks for. */
data class RiderConfigurationConsentType(
    val riderConfigurationConsentType: List<RiderConfigurationConsentObject>,
)
