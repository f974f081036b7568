/*
 * Looks up a proposal option by id in the Flexity reader config, giving null when the config, its
 * settings, its option list or a matching id is missing.
 */
package via.rider.features.accept_proposals.usecase

import javax.inject.Inject
import via.rider.features.flexity_reader.data.network.model.ProposalOption
import via.rider.features.flexity_reader.domain.FlexityReaderConfigRepository

class GetProposalOptionUseCase @Inject constructor(
    private val flexityReaderConfigRepository: FlexityReaderConfigRepository,
) {
    /**
     * Returns the first option whose id equals the argument, so any later duplicate ids are
     * ignored.
     */
    suspend fun getProposalOption(proposalOptionsId: String): ProposalOption? =
        flexityReaderConfigRepository.getConfig()?.flexityReaderSettings?.proposalOptions?.find { proposalOption ->
            proposalOption.id == proposalOptionsId
        }
}
