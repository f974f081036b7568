/*
 * Sends the rider's acceptance of a proposal's terms to the server as an app event, and shows the
 * result as a state flow. accept sets Submitting and builds the request from the model's proposal
 * options id and agreement id. The request's success callback then sets Accepted, and its failure
 * callback sets ShowDialog with the error. A second accept while one is in flight is ignored.
 */
package via.rider.features.proposal_terms_and_conditions.viewmodel

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import via.rider.account.AccountRepository
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManager
import via.rider.features.proposal_terms_and_conditions.model.ProposalTermsAndConditionsModel
import via.rider.frontend.entity.rider.AppEventAcceptedAgreements
import via.rider.frontend.entity.rider.AppEventAcceptedAgreementsForProposalOptions
import via.rider.frontend.request.AcceptAgreementsRequest
import via.rider.frontend.request.SendAppEventRequest
import via.rider.util.ClientUtil

/**
 * The rider agrees to a partner's terms before booking its proposal: the agreement is reported to
 * the server, then the booking goes on (Accepted), or the error is offered for a retry.
 */
@HiltViewModel
class TripBrokeringTermsAndConditionsViewModel @Inject constructor(
    private val accountRepository: AccountRepository,
    private val jwtAuthUseCase: IsUserJwtAuthenticatedUseCase,
    private val clientUtil: ClientUtil,
    private val cityManager: CityManager,
) : ViewModel() {

    /**
     * Only this class writes the state; the screen gets the read-only view below.
     */
    private val state = MutableStateFlow<TermsAndConditionsState>(TermsAndConditionsState.Initial)
    val uiState: StateFlow<TermsAndConditionsState> = state

    fun accept(model: ProposalTermsAndConditionsModel) {
        // Stops a double tap from sending the agreement twice. From Initial, Accepted or
        // ShowDialog a new send starts, so a retry after an error goes through.
        if (state.value is TermsAndConditionsState.Submitting) return
        state.value = TermsAndConditionsState.Submitting
        // Credentials go along only when the rider is not JWT-authenticated; otherwise null is
        // sent. The event name and the accepted-agreements payload are fixed.
        SendAppEventRequest(
            if (!jwtAuthUseCase.isAuthenticated()) accountRepository.getCredentials().orElse(null) else null,
            cityManager.currentCityId(),
            clientUtil.getClientDetails(),
            TERMS_AND_CONDITION_APPROVAL,
            AcceptAgreementsRequest(
                acceptAgreements = AppEventAcceptedAgreements(
                    listOf(AppEventAcceptedAgreementsForProposalOptions(model.proposalOptionsId, listOf(model.agreementId))),
                ),
            ),
            { state.value = TermsAndConditionsState.Accepted },
            { error -> state.value = TermsAndConditionsState.ShowDialog(error) },
        ).send()
    }

    private companion object {
        const val TERMS_AND_CONDITION_APPROVAL = "TERMS_AND_CONDITION_APPROVAL"
    }
}
