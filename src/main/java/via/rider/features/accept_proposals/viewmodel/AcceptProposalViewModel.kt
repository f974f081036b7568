/*
 * Books a prescheduled recurring ride series from an accepted proposal and exposes the outcome as
 * two state flows for the UI to observe. bookRecurringRide hands the request and its callbacks to
 * ProposalsRepository. On success, onPrescheduleResponse fires the ride-booked use case, publishes
 * a PrescheduleBookingSuccessModel and then reports analytics; on failure, the throwable is
 * published. The booking-started callback records in RideProposalRepository whether the ride is
 * ASAP.
 */
package via.rider.features.accept_proposals.viewmodel

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import via.rider.account.AccountRepository
import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.preschedule.PrescheduleRideConfirmationEvent
import via.rider.analytics.logs.preschedule.PrescheduleRideConfirmationOrigin
import via.rider.features.accept_proposals.models.AcceptProposalModel
import via.rider.features.accept_proposals.usecase.GetProposalOptionUseCase
import via.rider.features.accept_proposals.usecase.OnRideBookedUseCase
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManager
import via.rider.features.proposal.analytics.ProposalAnalyticsEvent
import via.rider.features.timeslots.usecase.RecurringInIntegratedTransitUseCase
import via.rider.frontend.entity.ride.RideProposal
import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.rider.repository.BookingFeatureToggles
import via.rider.repository.OnBookingStarted
import via.rider.repository.ProposalsRepository
import via.rider.repository.RideProposalRepository
import via.rider.util.ClientUtil

@HiltViewModel
class AcceptProposalViewModel @Inject constructor(
    private val rideProposalRepository: RideProposalRepository,
    private val proposalsRepository: ProposalsRepository,
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val cityManager: CityManager,
    private val clientUtil: ClientUtil,
    private val getProposalOptionUseCase: GetProposalOptionUseCase,
    private val onRideBookedUseCase: OnRideBookedUseCase,
    private val isRecurringIntermodalEnabledUseCase: RecurringInIntegratedTransitUseCase,
) : ViewModel() {
    /**
     * Null until the first successful booking; each later success replaces the previous value.
     */
    private val bookingSuccess: MutableStateFlow<PrescheduleBookingSuccessModel?> =
        MutableStateFlow(value = null)
    /**
     * Null until a booking fails. A StateFlow ignores an assignment equal to its current value, so
     * setting the same error object twice emits only once.
     */
    private val bookingError: MutableStateFlow<Throwable?> = MutableStateFlow(value = null)

    /**
     * Built fresh for each booking, so the toggle reflects the recurring-intermodal setting at the
     * moment of booking.
     */
    private fun createBookingFeatureToggles(): BookingFeatureToggles {
        return BookingFeatureToggles(
            isRecurringIntermodalEnabledUseCase.isRecurringInIntegratedTransitEnabled()
        )
    }

    private fun onPrescheduleResponse(
        acceptProposalModel: AcceptProposalModel,
        response: PrescheduledRecurringRideResponse
    ) {
        onRideBookedUseCase()
        bookingSuccess.value = response.let {
            PrescheduleBookingSuccessModel(
                acceptProposalModel = acceptProposalModel,
                showRecurringIntermodalDisclaimer = it.shouldDisplayRecurringIntermodalDisclaimer(),
                response = it
            )
        }
        // Analytics are skipped while the ride still awaits assignment, but the success model
        // above is published either way.
        if (!response.isPendingForAssignment) {
            reportAcceptProposalAnalytics(
                proposal = acceptProposalModel.selectedProposal.proposal,
                response = response
            )
        }
    }

    private fun reportAcceptProposalAnalytics(
        proposal: RideProposal,
        response: PrescheduledRecurringRideResponse,
    ) {
        // Third-party proposals report the operator name, which needs a suspending config lookup;
        // every other proposal type reports a confirmation event with origin BOOK_RIDE right away.
        when (proposal.proposalType) {
            "third_party" -> {
                val proposalOptionsId = response.proposalOptionsId
                viewModelScope.launch {
                    // NonCancellable keeps the lookup and the tracking call running even if the
                    // view model is cleared while the config is being read.
                    withContext(NonCancellable) {
                        // No event is sent when no option matches the id or when the matched
                        // option has no name.
                        getProposalOptionUseCase.getProposalOption(proposalOptionsId!!)?.name
                            ?.let { operatorName ->
                                UserEngagementTracking.trackEvent(
                                    ProposalAnalyticsEvent(
                                        operatorName,
                                        proposal.prescheduledRideId?.toString()
                                    )
                                )
                            }
                    }
                }
            }

            else ->
                UserEngagementTracking.trackEvent(
                    PrescheduleRideConfirmationEvent(
                        PrescheduleRideConfirmationOrigin.BOOK_RIDE,
                        response
                    )
                )
        }
    }

    fun getBookingErrors(): StateFlow<Throwable?> = bookingError
    fun getBookingSuccess(): StateFlow<PrescheduleBookingSuccessModel?> = bookingSuccess

    /**
     * Credentials are sent only for users not authenticated by JWT, and then only if the account
     * repository holds some; JWT users send null.
     */
    fun bookRecurringRide(acceptProposalModel: AcceptProposalModel) {
        val featureToggles = createBookingFeatureToggles()
        proposalsRepository.bookPreScheduledRecurringSeriesRide(
            if (!isUserJwtAuthenticatedUseCase()) {
                accountRepository.getCredentials().orElse(null)
            } else null,
            clientUtil.clientDetails,
            cityManager.cityId,
            acceptProposalModel.selectedProposal.proposal,
            acceptProposalModel.nonceDetails,
            acceptProposalModel.origin,
            acceptProposalModel.destination,
            featureToggles,
            { response -> onPrescheduleResponse(acceptProposalModel, response) },
            { e -> bookingError.value = e },
            object : OnBookingStarted {
                // Called by the repository when booking begins; it stores the ASAP flag in
                // RideProposalRepository for later reads.
                override fun onBookingStarted(isASAPRide: Boolean) {
                    rideProposalRepository.setIsASAPRide(isASAPRide)
                }
            }
        )
    }
}
