package via.rider.features.support

import via.rider.repository.LocalRiderConfigurationRepository

/** The support address of the rider configuration: the default e-mail option, else the first one that has an address. */
class GetSupportEmailUseCase(private val localRiderConfigurationRepository: LocalRiderConfigurationRepository) {
    fun getSupportEmail(): String? {
        val options = localRiderConfigurationRepository.getContactSupportConfigurations()
            ?.contactSupportItems?.emailDetails?.options.orEmpty()
            .filter { !it.mail.isNullOrBlank() }
        return (options.firstOrNull { it.isDefault } ?: options.firstOrNull())?.mail
    }

    operator fun invoke(): String? = getSupportEmail()
}
