package via.rider.features.proposal_terms_and_conditions.viewmodel

/**
 * Acceptance of the provider's terms: nothing sent yet, in flight, accepted, or failed (the screen
 * offers a retry).
 */
sealed class TermsAndConditionsState {
    data object Initial : TermsAndConditionsState()
    data object Submitting : TermsAndConditionsState()
    data object Accepted : TermsAndConditionsState()
    data class ShowDialog(val error: Throwable?) : TermsAndConditionsState()
}
