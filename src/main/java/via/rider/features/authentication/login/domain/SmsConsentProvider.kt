package via.rider.features.authentication.login.domain

import javax.inject.Inject
import via.rider.features.flexity_reader.domain.FlexityReaderConfigRepository
import via.rider.features.flexity_reader.domain.ReadFeatureToggleUseCase

/**
 * The login screens' [DialogManagerProvider]: the SMS consent line is shown where the tenant requires
 * A2P (application-to-person) SMS compliance and the A2P compliance toggle is on.
 */
class SmsConsentProvider @Inject constructor(
    private val flexityReaderConfigRepository: FlexityReaderConfigRepository,
    private val readFeatureToggleUseCase: ReadFeatureToggleUseCase,
) : DialogManagerProvider {

    /**
     * A missing config, or a missing setting inside it, counts as disabled.
     */
    override fun isSmsConsentEnabled(): Boolean {
        val complianceRequired =
            flexityReaderConfigRepository.getConfig()?.flexityReaderSettings?.requireA2pCompliance == true
        val toggleEnabled = readFeatureToggleUseCase {
            isA2pComplianceEnabled
        }
        return complianceRequired && toggleEnabled
    }
}
