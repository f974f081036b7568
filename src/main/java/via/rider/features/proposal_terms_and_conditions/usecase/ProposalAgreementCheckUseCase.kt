/*
 * Decides whether a selected ride proposal needs the rider to accept a provider agreement. It does
 * this by joining the proposal's third-party leg with the flexity reader configuration and with
 * the account's accepted agreements. checkAgreement is the only public entry point. Every missing
 * or inactive piece of data along the way resolves to NoAgreementRequired rather than an error.
 * Only when an active consent, a matching rider agreement and no prior acceptance all line up does
 * buildAgreementRequired assemble the UI model.
 */
package via.rider.features.proposal_terms_and_conditions.usecase

import javax.inject.Inject
import via.rider.account.data_manager.AccountManager
import via.rider.features.flexity_reader.data.network.model.ProposalOption
import via.rider.features.flexity_reader.data.network.model.RiderAgreement
import via.rider.features.flexity_reader.domain.FlexityReaderConfigRepository
import via.rider.features.proposal_terms_and_conditions.model.ProposalTermsAndConditionsModel
import via.rider.frontend.entity.ride.RideProposal
import via.rider.infra.logging.ViaLogger

/**
 * checks if a selected proposal requires rider agreement.
 *
 * flow:
 * 1. check if proposal type is "third_party"
 * 2. get proposal options id from the third party leg preview
 * 3. look up proposalOptions in flexity_reader_settings by proposal options id
 * 4. if additionalConsentRequired.isActive = false -> no agreement required
 * 5. get proposalAgreementId from additional consent required
 * 6. look up agreement data in riderAgreements using proposalAgreementId
 * 7. check if user has already accepted this agreement
 * 8. if not accepted -> return AgreementRequired with data for ui
 */
class ProposalAgreementCheckUseCase @Inject constructor(
    private val flexityReaderConfigRepository: FlexityReaderConfigRepository,
    private val accountManager: AccountManager
) {
    private val logger = ViaLogger.getLogger(ProposalAgreementCheckUseCase::class.java)

    /**
     * Combines the provider fields from the proposal option with the URLs from the rider
     * agreement. The agreement id falls back to empty on null, though checkAgreement calls this
     * only after confirming the id is non-empty. A null prescheduled ride id stays null instead of
     * becoming a string.
     */
    private fun buildAgreementRequired(
        riderAgreement: RiderAgreement,
        proposalOption: ProposalOption,
        prescheduledRideId: Long?
    ): AgreementCheckResult.AgreementRequired {
        val proposalAgreementId = proposalOption.additionalConsentRequired.proposalAgreementId.orEmpty()
        return AgreementCheckResult.AgreementRequired(
            ProposalTermsAndConditionsModel(
                proposalOptionsId = proposalOption.id,
                agreementId = proposalAgreementId,
                providerTitle = proposalOption.name,
                providerIconUrl = proposalOption.getRectangleIconUrl(),
                termsAndConditionsUrl = riderAgreement.termsAndConditionsUrl,
                privacyPolicyUrl = riderAgreement.privacyPolicyUrl,
                prescheduledRideId = prescheduledRideId?.toString()
            )
        )
    }

    /**
     * Returns the first decision reached, so the config is fetched only for third_party proposals
     * that carry a proposal options id.
     */
    suspend fun checkAgreement(selectedProposal: RideProposal): AgreementCheckResult {
        if (selectedProposal.proposalType != "third_party") {
            return AgreementCheckResult.NoAgreementRequired
        }

        // Only the first third-party leg is considered; a null legsPreview or no third-party leg
        // gives a null id below.
        val thirdPartyPreview = selectedProposal.rideInfo.legsPreview
            ?.firstOrNull { it.isThirdPartyType() }

        val proposalOptionsId = thirdPartyPreview?.proposalOptionsId
        if (proposalOptionsId == null) {
            logger.warning("proposal options ID is null for proposal of type ${selectedProposal.proposalType}")
            return AgreementCheckResult.NoAgreementRequired
        }

        val flexityConfig = flexityReaderConfigRepository.getConfig()
        if (flexityConfig == null) {
            logger.warning("failed to obtain flexity config")
            return AgreementCheckResult.NoAgreementRequired
        }

        val flexityReaderSettings = flexityConfig.flexityReaderSettings
            ?: return AgreementCheckResult.NoAgreementRequired

        // Option ids match case-insensitively, so "ABC" finds "abc"; a null option list or no
        // match means no agreement.
        val proposalOption = flexityReaderSettings.proposalOptions?.find {
            it.id.equals(proposalOptionsId, ignoreCase = true)
        }
            ?: return AgreementCheckResult.NoAgreementRequired

        val additionalConsent = proposalOption.additionalConsentRequired
        if (!additionalConsent.isActive) {
            return AgreementCheckResult.NoAgreementRequired
        }

        val proposalAgreementId = additionalConsent.proposalAgreementId
        // An active consent with no agreement id can't be looked up, so it is treated as not
        // required.
        if (proposalAgreementId.isNullOrEmpty()) {
            return AgreementCheckResult.NoAgreementRequired
        }

        val riderAgreement = flexityReaderSettings.riderAgreements?.find {
            // Unlike option ids, agreement ids are compared exactly, with case significant.
            it.id == proposalAgreementId
        }

        if (riderAgreement == null) {
            logger.warning("no agreement data for agreement ID $proposalAgreementId")
            return AgreementCheckResult.NoAgreementRequired
        }

        // check if already accepted
        val accountData = accountManager.getData().value
        // The current account value is read without waiting; if it is null, nothing counts as
        // accepted and the rider is asked for the agreement.
        val acceptedAgreements = accountData?.acceptedAgreements?.proposalOptionsAgreements
        if (!acceptedAgreements.isNullOrEmpty()) {
            // Acceptance is tracked per proposal options id: a rider who accepted agreement A for
            // option X still needs agreement B for X. A missing entry or a null agreements list
            // counts as nothing accepted.
            val acceptedAgreementIds = acceptedAgreements.find {
                it.proposalOptionsId.equals(proposalOptionsId, ignoreCase = true)
            }?.let {
                it.agreements?.map { agreement -> agreement.agreementId }
            } ?: emptyList()

            if (acceptedAgreementIds.contains(proposalAgreementId)) {
                return AgreementCheckResult.NoAgreementRequired
            }
        }

        return buildAgreementRequired(riderAgreement, proposalOption, selectedProposal.prescheduledRideId)
    }
}
