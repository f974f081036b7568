/*
 * Loads the price breakdown for a chosen proposal and exposes it to the UI as Compose state.
 * loadPriceBreakdown resets the state to Loading, checks that the user is authenticated and asks
 * the proposals repository for the breakdown. The repository reports back through two lambdas that
 * lead to onPriceBreakdownSuccess or onPriceBreakdownError, and each of these replaces the state.
 * On success the response is mapped to a PriceBreakDownUIModel, and then an impression event is
 * tracked for the proposal.
 */
package via.rider.features.price_breakdown

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import via.rider.features.authentication.domain.AuthenticationRepositoryProvider
import via.rider.features.authentication.domain.AuthenticationServiceLocator
import via.rider.features.authentication.jwt.domain.JwtEntryPoint
import via.rider.features.common.viewmodel.ViewState
import via.rider.features.price_breakdown.analytics.PriceBreakdownImpressionEvent
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.frontend.response.PriceBreakdownResponse
import via.rider.infra.frontend.error.APIError
import via.rider.repository.repository.RepositoriesContainer
import via.rider.util.ClientUtil

class PriceBreakdownViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Starts as Loading. Each load, success or error assigns a new value rather than changing the
     * old one, so Compose observers recompose on every change.
     */
    val state: MutableState<ViewState<PriceBreakDownUIModel>> = mutableStateOf(ViewState.Loading())

    private fun onPriceBreakdownSuccess(
        selectedProposal: SelectedProposal,
        priceBreakdownResponse: PriceBreakdownResponse
    ) {
        val priceBreakDown = PriceBreakdownMapper.map(priceBreakdownResponse)
        state.value = ViewState.Success(priceBreakDown)
        // The impression is tracked only after the breakdown is in the state, so a failed load
        // sends no event.
        trackImpression(selectedProposal)
    }

    private fun onPriceBreakdownError(apiError: APIError) {
        state.value = ViewState.ErrorState(apiError)
    }

    /**
     * Reads the tracker and rider id at each call instead of keeping them, so the event carries
     * the rider id current when it fires.
     */
    fun trackImpression(proposal: SelectedProposal) {
        val analyticsTracker = AnalyticsEntryPoint.get().analyticsTracker()
        val riderId = AuthenticationServiceLocator.getService().riderId
        val supplier = proposal.supplier
        val proposalUuid = proposal.proposalId
        analyticsTracker.track(PriceBreakdownImpressionEvent(riderId, proposalUuid, supplier))
    }

    fun loadPriceBreakdown(selectedProposal: SelectedProposal) {
        // The state is reset first so that a reload shows loading instead of the previous result
        // or error.
        state.value = ViewState.Loading()
        val repositoriesContainer = RepositoriesContainer.getInstance()

        // When the user is not authenticated, no request is sent and the state stays Loading.
        if (AuthenticationRepositoryProvider
                .get(getApplication()).isUserAuthenticated()
        ) {
            val proposalRepository = repositoriesContainer.proposalsRepository

            // Stored credentials are only sent when no valid JWT is available
            val whoAmI = if (!JwtEntryPoint.get().isValid) {
                repositoriesContainer.accountRepository.getCredentials().orElse(null)
            } else null

            // Results arrive only through the two lambdas below, and whoAmI is null whenever a
            // valid JWT exists.
            proposalRepository.requestPricingBreakdown(
                whoAmI,
                ClientUtil(getApplication()).clientDetails,
                repositoriesContainer.cityRepository.getCityId(),
                selectedProposal.proposalId,
                { priceBreakdownResponse: PriceBreakdownResponse ->
                    onPriceBreakdownSuccess(
                        selectedProposal,
                        priceBreakdownResponse
                    )
                },
                { apiError -> onPriceBreakdownError(apiError) }
            )
        }
    }
}
