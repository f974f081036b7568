/*
 * Shows proposal API errors unless a proposal-error use case claims them. Null emissions are
 * dropped. Each error is unwrapped, offered to the use case only when it carries an announcement,
 * and otherwise shown as an API error dialog flagged with whether the ride-capping indicator is
 * empty. The typealias exposes the same class under a second name.
 */
package via.rider.features.proposal.delegates

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.Flow
import via.rider.features.dialog.ProposalDialogHelper
import via.rider.features.proposal.usecase.OnProposalErrorUseCase
import via.rider.features.ride_capping.model.RideCappingIndicatorCircleState
import via.rider.features.ride_capping.usecase.data_source.RideCappingBannerVisibleFlowDataSource
import via.rider.features.timeslots.viewmodel.HomePrescheduleTimeslotsViewModel
import via.rider.util.coroutines.CoroutineDelegate
import via.rider.viewmodel.InterceptedError

internal class PrescheduleProposalErrorDelegate(
    private val homePrescheduleTimeslotsViewModel: HomePrescheduleTimeslotsViewModel,
    private val proposalDialogNavigator: ProposalDialogHelper,
    private val onProposalErrorUseCase: OnProposalErrorUseCase,
    private val rideCappingBannerVisibleFlowDataSource: RideCappingBannerVisibleFlowDataSource,
    private val errorFlow: Flow<InterceptedError.ApiErrorWrapper?>,
) : CoroutineDelegate {

    override suspend fun run(scope: CoroutineScope) {
        errorFlow.filterNotNull().collect { wrappedError ->
            val apiError = wrappedError.unwrap()
            // The && short-circuits, so an error without an announcement never reaches the use
            // case and always counts as unhandled.
            val isHandledError: Boolean =
                apiError.announcement != null && onProposalErrorUseCase.handle(
                    homePrescheduleTimeslotsViewModel,
                    apiError
                )

            // This reads the banner state's current value once per error. A null state or
            // indicator gives false, not true.
            val isRideCapping: Boolean =
                rideCappingBannerVisibleFlowDataSource.bannerState.value?.indicatorState == RideCappingIndicatorCircleState.EMPTY

            // The ride-capping flag only affects the dialog that is shown. It plays no part in
            // deciding whether the error was handled.
            if (isHandledError.not()) {
                proposalDialogNavigator.showApiError(apiError, isRideCapping)
            }
        }
    }

    override val minLifecycleState: androidx.lifecycle.Lifecycle.State
        get() = androidx.lifecycle.Lifecycle.State.STARTED
}

/**
 * The alias is the same class, so both names share one behaviour.
 */
internal typealias ProposalApiErrorDialogDelegate = PrescheduleProposalErrorDelegate
