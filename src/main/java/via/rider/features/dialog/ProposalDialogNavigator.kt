/*
 * Turns failures, announcements and user choices in the proposal flow into dialogs and drawer
 * screens, and routes each dismissal or button press back into the trip state machine. Error and
 * confirmation dialogs go through DialogManager as tagged models. Announcements go through
 * DrawerRouter as screens whose button labels are picked from the announcement by action type.
 * Some error paths check connectivity first and show a no-connection dialog instead, handing it
 * the same dismissal callback so the flow ends the same way either way.
 */
package via.rider.features.dialog

import android.content.Context
import android.content.res.Resources
import hinwech.neumunster.R
import kotlin.jvm.internal.Ref
import via.rider.ViaRiderApplication
import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.dialog.models.DialogModel
import via.rider.features.dialog.models.ExtendedDialogModel
import via.rider.features.extra_passengers.di.module.ExtraPassengersModule
import via.rider.features.proposal.model.dialogs.AccountInactiveDialogModel
import via.rider.features.proposal.model.dialogs.ProposalCancellationDialogModel
import via.rider.features.proposal.model.dialogs.ProposalExpiredDialogModel
import via.rider.features.timeslots.ui.ReselectTimeslotDrawerScreen
import via.rider.features.timeslots.ui.TimeslotAnnouncementDrawerScreen
import via.rider.features.timeslots.viewmodel.HomePrescheduleTimeslotsViewModel
import via.rider.frontend.error.AccountInactiveError
import via.rider.frontend.error.InvalidTimeError
import via.rider.frontend.error.UnsupportedAppVersion
import via.rider.infra.entity.announcement.Announcement
import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.infra.frontend.error.APIError
import via.rider.infra.utils.ConnectivityUtils
import via.rider.repository.RideScheduleRepository
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.analytics.events.proposal.ProposalAnalyticsEvent
import via.rider.statemachine.events.proposal.preschedule.error.OnInvalidPrescheduleTimeEvent
import via.statemachine.Event

/**
 * Keeps no state beyond its injected collaborators. Each show method only builds a model and hands
 * it off, then returns. The effects on the trip state machine happen later, when the user
 * dismisses the dialog or presses a button.
 */
class ProposalDialogNavigator(
    private val drawerRouter: DrawerRouter,
    private val dialogManager: DialogManager,
    private val resources: Resources,
    private val tripStateMachine: TripStateMachine
) {
    /**
     * Takes the caller's dismissal callback instead of choosing its own, so the API-error and
     * accept-preschedule paths still run their own state machine exit when connectivity is the
     * real problem.
     */
    private fun showNoInternetConnectionDialog(onDismiss: () -> Unit) {
        val message = resources.getString(R.string.no_connection_error)
        val buttonLabel = resources.getString(via.rider.infra.R.string.got_it)
        dialogManager.show(
            ExtendedDialogModel(
                "no_internet_connection_dialog",
                false,
                message = message,
                buttonLabel = buttonLabel,
                buttonAction = NoInternetConnectionDialogAction,
                onDismiss = onDismiss
            )
        )
    }

    /**
     * The throwable's message can be null and is passed to showError unchanged. There is no
     * server-error fallback here, unlike the other error dialogs. Dismissing always leaves the
     * proposal flow.
     */
    fun showGenericThrowableProposalError(throwable: Throwable) {
        dialogManager.showError(
            tag = "proposal_error",
            message = throwable.message,
            onDismiss = { tripStateMachine.exitProposalFlow() }
        )
    }

    /**
     * Each label comes from the first button whose action matches, or an empty string if none
     * does. For example, buttons [DISMISS "Not now", SCHEDULE_RIDE "Schedule"] give primary
     * "Schedule" and secondary "Not now". Unlike the two timeslot announcements below, no click
     * handlers are passed to this screen.
     */
    fun showReselectTimeslotAnnouncement(announcement: Announcement) {
        val title = announcement.title.orEmpty()
        val message = announcement.body.orEmpty()
        val dismissButtonLabel = announcement.buttons.find {
            it.action == AnnouncementButtonAction.DISMISS
        }?.label.orEmpty()
        val scheduleButtonLabel = announcement.buttons.find {
            it.action == AnnouncementButtonAction.SCHEDULE_RIDE
        }?.label.orEmpty()

        drawerRouter.open(
            ReselectTimeslotDrawerScreen(
                title = title,
                message = message,
                primaryButtonLabel = scheduleButtonLabel,
                secondaryButtonLabel = dismissButtonLabel
            )
        )
    }

    /**
     * Extracts labels exactly as the reselect announcement does. Both buttons get actions that
     * wrap the given view model, so the screen can act on the home preschedule timeslots when
     * tapped.
     */
    fun showOnDemandUnavailableAnnouncement(
        announcement: Announcement,
        homePrescheduleTimeslotsViewModel: HomePrescheduleTimeslotsViewModel
    ) {
        val title = announcement.title.orEmpty()
        val message = announcement.body.orEmpty()
        val dismissButtonLabel = announcement.buttons.find {
            it.action == AnnouncementButtonAction.DISMISS
        }?.label.orEmpty()
        val scheduleButtonLabel = announcement.buttons.find {
            it.action == AnnouncementButtonAction.SCHEDULE_RIDE
        }?.label.orEmpty()

        drawerRouter.open(
            TimeslotAnnouncementDrawerScreen(
                title = title,
                message = message,
                primaryButtonLabel = scheduleButtonLabel,
                secondaryButtonLabel = dismissButtonLabel,
                onPrimaryButtonClick = OnDemandUnavailableFirstAction(homePrescheduleTimeslotsViewModel),
                onSecondaryButtonClick = OnDemandUnavailableSecondAction(homePrescheduleTimeslotsViewModel)
            )
        )
    }

    /**
     * Mirrors the on-demand variant, except the primary label comes from the BOOK_NOW button
     * instead of SCHEDULE_RIDE. The two click handlers are the prescheduled variants.
     */
    fun showPrescheduledUnavailableAnnouncement(
        announcement: Announcement,
        homePrescheduleTimeslotsViewModel: HomePrescheduleTimeslotsViewModel
    ) {
        val title = announcement.title.orEmpty()
        val message = announcement.body.orEmpty()
        val dismissButtonLabel = announcement.buttons.find {
            it.action == AnnouncementButtonAction.DISMISS
        }?.label.orEmpty()
        val scheduleButtonLabel = announcement.buttons.find {
            it.action == AnnouncementButtonAction.BOOK_NOW
        }?.label.orEmpty()

        drawerRouter.open(
            TimeslotAnnouncementDrawerScreen(
                title = title,
                message = message,
                primaryButtonLabel = scheduleButtonLabel,
                secondaryButtonLabel = dismissButtonLabel,
                onPrimaryButtonClick = PrescheduledUnavailableFirstAction(homePrescheduleTimeslotsViewModel),
                onSecondaryButtonClick = PrescheduledUnavailableSecondAction(homePrescheduleTimeslotsViewModel)
            )
        )
    }


    fun showProposalApiErrorDialog(apiError: APIError, shouldForceResetToHome: Boolean) {
        // The flag is inverted before it reaches the state machine. With shouldForceResetToHome =
        // true, dismissal calls exitProposalFlowAfterApiError(false).
        val onDismiss =
            { tripStateMachine.exitProposalFlowAfterApiError(!shouldForceResetToHome) }
        // Checked before any message is built, so with no connection the API error text is never
        // shown, only the no-connection dialog.
        if (!ConnectivityUtils.isConnected(ViaRiderApplication.getInstance())) {
            showNoInternetConnectionDialog(onDismiss)
            return
        }
        //show dialog
        val message: String = if (!apiError.message.isNullOrBlank()) {
            apiError.message!!
        } else {
            resources.getString(via.rider.infra.R.string.error_server)
        }
        val buttonLabel = resources.getString(via.rider.infra.R.string.got_it)
        val buttonAction = ProposalApiErrorDialogAction
        // Uses DialogModel rather than ExtendedDialogModel. It shares the "proposal_error" tag
        // with the generic, payment and unsupported-version dialogs.
        dialogManager.show(
            DialogModel(
                "proposal_error",
                false,
                message = message,
                buttonLabel = buttonLabel,
                buttonAction = buttonAction,
                onDismiss = onDismiss
            )
        )
    }

    /**
     * Performs the same connectivity check as the API error path, but dismissal here always calls
     * exitProposalFlow without any reset flag.
     */
    fun showAcceptPrescheduleProposalErrorDialog(throwable: Throwable) {
        val onErrorDismissed: () -> Unit = {
            tripStateMachine.exitProposalFlow()
        }

        if (!ConnectivityUtils.isConnected(ViaRiderApplication.getInstance())) {
            showNoInternetConnectionDialog(onErrorDismissed)
            return
        }

        // Falls back only when the message is null. A blank message is shown as it is, unlike
        // showProposalApiErrorDialog.
        val message = throwable.message ?: resources.getString(via.rider.infra.R.string.error_server)
        val buttonLabel = resources.getString(via.rider.infra.R.string.got_it)

        dialogManager.show(
            ExtendedDialogModel(
                "proposal_accept_error_dialog",
                false,
                message = message,
                buttonLabel = buttonLabel,
                buttonAction = AcceptPrescheduleProposalErrorDialogAction,
                onDismiss = onErrorDismissed
            )
        )
    }

    /**
     * Does not check connectivity. Dismissing does not leave the flow: it dispatches
     * OnInvalidPrescheduleTimeEvent carrying the error as payload, so the state machine receives
     * the rejected time details. It reuses the same tag as the generic accept error dialog.
     */
    fun showAcceptPrescheduleProposalInvalidTimeErrorDialog(throwable: InvalidTimeError) {
        val message = throwable.message ?: resources.getString(via.rider.infra.R.string.error_server)
        val buttonLabel = resources.getString(via.rider.infra.R.string.got_it)
        val onDismiss: () -> Unit = {
            tripStateMachine.dispatch(
                Event.Builder(OnInvalidPrescheduleTimeEvent::class.java)
                    .setPayload(throwable)
            )
        }

        dialogManager.show(
            ExtendedDialogModel(
                "proposal_accept_error_dialog",
                false,
                message = message,
                buttonLabel = buttonLabel,
                buttonAction = InvalidTimeErrorDialogAction,
                onDismiss = onDismiss
            )
        )
    }

    /**
     * All text comes from fixed resources, with the app name as the title. Nothing from the
     * failure itself is shown.
     */
    fun showProposalPaymentErrorDialog() {
        val title = resources.getString(via.rider.infra.R.string.app_name)
        val message = resources.getString(R.string.gpay_error_booking_generate_nonce)
        val buttonLabel = resources.getString(via.rider.infra.R.string.got_it)

        dialogManager.show(
            ExtendedDialogModel(
                "proposal_error",
                false,
                title = title,
                message = message,
                buttonLabel = buttonLabel,
                buttonAction = PaymentErrorDialogAction,
                onDismiss = { tripStateMachine.exitProposalFlow() }
            )
        )
    }

    /**
     * The analytics event is sent when the dialog opens, before the user confirms or backs out.
     */
    fun showCancelProposalDialog(){
        ProposalAnalyticsEvent().send()
        dialogManager.show(
            ProposalCancellationDialogModel(
                resources = resources,
                onCancellation = {
                    RepositoriesContainer.getInstance().getProposalsRepository()
                        .cancelAllProposalRelatedRequests()
                    if (!ExtraPassengersModule.getInstance()
                            .isInExtraPassengersProcess()
                    ) {
                        // Skipped during the extra passengers process, so the schedule is kept for
                        // that flow.
                        RideScheduleRepository.getInstance().clear()
                    }
                    tripStateMachine.cancelProposal()
                },
            )
        )
    }

    /**
     * The context is handed to the contact action. A null error message falls back to the generic
     * server error string.
     */
    fun showAccountInactiveErrorDialog(
        context: Context,
        error: AccountInactiveError
    ) {
        dialogManager.show(
            AccountInactiveDialogModel(
                resources = resources,
                message = error.message ?: resources.getString(via.rider.infra.R.string.error_server),
                onContactUs = AccountInactiveErrorDialogAction(context),
                onDismiss = {
                    tripStateMachine.exitProposalFlow()
                }
            )
        )
    }

    fun showProposalExpiredDialog(
        onRebookExpiredProposalConfirmed: () -> Unit,
        onRebookExpiredProposalDeclined: () -> Unit
    ) {
        // Both the confirmed and declined actions receive this same instance, so a value written
        // by one is visible to the other. Because a new instance is created on every call,
        // separate expired-proposal dialogs never share it.
        val shouldDispatchDeclineEvent = Ref.BooleanRef()
        dialogManager.show(
            ProposalExpiredDialogModel(
                resources,
                onRebookExpiredProposalConfirmed = ProposalExpiredConfirmedAction(
                    shouldDispatchDeclineEvent,
                    onRebookExpiredProposalConfirmed
                ),
                onRebookExpiredProposalNo = ProposalExpiredNoAction,
                onRebookExpiredProposalDeclined = ProposalExpiredDeclinedAction(
                    shouldDispatchDeclineEvent,
                    onRebookExpiredProposalDeclined
                )
            )
        )
    }

    fun showUnsupportedAppVersionErrorDialog(
        context: Context,
        error: UnsupportedAppVersion
    ) {
        // Like the API error dialog, a blank or null message falls back to the server error
        // string.
        val message: String = if (!error.message.isNullOrBlank()) {
            error.message!!
        } else {
            resources.getString(via.rider.infra.R.string.error_server)
        }
        val buttonLabel = resources.getString(R.string.update)
        // The button is labelled as an update and wraps the context. Dismissing instead leaves the
        // proposal flow.
        val buttonAction = UnsupportedAppVersionAction(context)
        dialogManager.show(
            ExtendedDialogModel(
                "proposal_error",
                false,
                message = message,
                buttonLabel = buttonLabel,
                buttonAction = buttonAction,
                onDismiss = { tripStateMachine.exitProposalFlow() }
            )
        )
    }
}
