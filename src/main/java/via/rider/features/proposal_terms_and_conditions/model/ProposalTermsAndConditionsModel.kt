package via.rider.features.proposal_terms_and_conditions.model

/**
 * Model representing the terms and conditions for external provider rider proposal flow.
 *
 * @property proposalOptionsId The ID of the selected proposal option
 * @property agreementId The ID of the agreement to be accepted.
 * @property providerTitle The title of the provider
 * @property providerIconUrl The icon URL of the provider
 * @property termsAndConditionsUrl The URL of the terms and conditions document
 * @property privacyPolicyUrl The URL of the privacy policy document
 * @property prescheduledRideId The ID of the prescheduled ride, or null if not applicable
 */
data class ProposalTermsAndConditionsModel(
    val proposalOptionsId: String,
    val agreementId: String,
    val providerTitle: String,
    val providerIconUrl: String?,
    val termsAndConditionsUrl: String?,
    val privacyPolicyUrl: String?,
    val prescheduledRideId: String?
)
