/*
 * Shows the dialogs and drawers of the ride-proposal flow: error messages, the cancel-proposal
 * confirmation, the expired-proposal rebook prompt and timeslot announcements. Error and
 * confirmation dialogs are enqueued on the shared DialogManager, while announcement screens are
 * pushed through DrawerRouter. Many dismiss or button callbacks drive TripStateMachine, either by
 * resetting it or by dispatching an event. showApiError and showAcceptError check connectivity
 * first and swap in a no-connection dialog that keeps the same dismissal action. When an error
 * carries no usable message, the text falls back to the generic server-error string.
 */
package via.rider.features.dialog

import android.content.Context
import android.content.res.Resources
import hinwech.neumunster.R
import via.rider.ViaRiderApplication
import via.rider.activities.RiderActivity
import via.rider.activities.support.SupportCenterActivity
import via.rider.analytics.UserEngagementTracking
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint
import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.deeplinks.repository.DeeplinkRepository
import via.rider.features.dialog.models.DialogModel2
import via.rider.features.dialog.models.ErrorDialogModel
import via.rider.features.extra_passengers.di.module.ProposalFlowHelperEntryPoint
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository
import via.rider.features.proposal.model.dialogs.AccountInactiveErrorDialog
import via.rider.features.proposal.model.dialogs.ProposalCancelledDialog
import via.rider.features.proposal.model.dialogs.ProposalExpiredDialog
import via.rider.features.timeslots.ui.ReselectTimeslotDrawerScreen
import via.rider.features.timeslots.ui.TimeslotAnnouncementDrawerScreen
import via.rider.features.timeslots.viewmodel.HomePrescheduleTimeslotsViewModel
import via.rider.frontend.error.ASAPDoubleBookingError
import via.rider.frontend.error.AccountInactiveError
import via.rider.frontend.error.InvalidTimeError
import via.rider.frontend.error.UnsupportedAppVersion
import via.rider.infra.R as InfraR
import via.rider.infra.entity.announcement.Announcement
import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.infra.frontend.error.APIError
import via.rider.infra.utils.ConnectivityUtils
import via.rider.repository.RideScheduleRepository
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.analytics.events.proposal.CancelProposalDialogEvent
import via.rider.statemachine.events.proposal.preschedule.error.OnInvalidPrescheduleTimeEvent
import via.rider.util.ExternalAppLauncher
import via.statemachine.Event
import javax.inject.Inject

/**
 * Holds no state of its own between calls; each method builds a dialog or drawer model from
 * resources and injected collaborators and hands it off. Only showRebookExpiredProposal keeps
 * per-call state, in a captured local.
 */
class ProposalDialogHelper @Inject constructor(
    private val drawerRouter: DrawerRouter,
    private val dialogManager: DialogManager,
    private val resources: Resources,
    private val tripStateMachine: TripStateMachine,
    private val proposalFlowHelperRepository: ProposalFlowHelperRepository,
    private val deeplinkRepository: DeeplinkRepository
) {
    /**
     * The state machine learns of the invalid time only when the dialog is dismissed, not when it
     * is first shown.
     */
    fun showInvalidTimeError(throwable: InvalidTimeError) {
        // Only a null message falls back to the server-error text; an empty or blank message is
        // shown as it is.
        val message = throwable.message ?: resources.getString(InfraR.string.error_server)
        val positiveButtonString = resources.getString(InfraR.string.got_it)
        // The error object itself becomes the event payload, so the state machine handling
        // OnInvalidPrescheduleTimeEvent receives the original InvalidTimeError.
        dialogManager.enqueueDialog(
            DialogModel2(
                dialogTag = "proposal_accept_error_dialog",
                false,
                message = message,
                primaryButtonText = positiveButtonString,
                primaryButtonClick = {},
                onDismissed = {
                    tripStateMachine.dispatch(
                        Event.Builder(OnInvalidPrescheduleTimeEvent::class.java)
                            .setPayload(throwable)
                    )
                },
            )
        )
    }

    /**
     * The context is captured in the contact click handler, which uses it to start
     * SupportCenterActivity with the "inactive_account_error" argument. Cancel resets the trip
     * state machine.
     */
    fun showAccountInactiveError(context: Context, error: AccountInactiveError) {
        dialogManager.enqueueDialog(
            AccountInactiveErrorDialog(
                resources = resources,
                message = error.message ?: resources.getString(InfraR.string.error_server),
                onContactViaClick = { context.startActivity(SupportCenterActivity.createIntent(context, "inactive_account_error"))},
                onCancelClick = { tripStateMachine.dispatchReset() }
            )
        )
    }

    /**
     * A back press while proposals are shown asks the rider whether to cancel the proposal.
     */
    fun onBackPressed() {
        showCancelProposalDialog()
    }

    /**
     * The engagement event is tracked as soon as the dialog is requested, before the rider has
     * chosen anything.
     */
    fun showCancelProposalDialog() {
        UserEngagementTracking.trackEvent(CancelProposalDialogEvent())
        // On confirm, the steps run in order: pending proposal requests are cancelled, then the
        // schedule and flow are cleaned up, and the trip state machine is reset to its default
        // last.
        dialogManager.enqueueDialog(
            ProposalCancelledDialog(
                resources,
                onPrimaryButtonClick = {
                    RepositoriesContainer.getInstance()
                        .proposalsRepository
                        .cancelAllProposalRelatedRequests()

                    val isPassengersConfirmedInFlow = ProposalFlowHelperEntryPoint
                        .repositoryFor().passengersConfirmed

                    if (!isPassengersConfirmedInFlow) {
                        // The ride schedule is kept when passengers were already confirmed in this
                        // flow and cleared otherwise.
                        RideScheduleRepository.getInstance().clear()
                    }

                    if (deeplinkRepository.hasPendingDeeplink()) {
                        // The proposal flow helper is reset only while a deeplink is pending.
                        proposalFlowHelperRepository.resetFlow()
                    }
                    tripStateMachine.resetDefault()
                }
            )
        )
    }

    /**
     * A null throwable message is passed through as customErrorMessage, leaving the DialogManager
     * to choose the text.
     */
    fun showProposalError(throwable: Throwable) {
        dialogManager.showErrorDialog(
            customTag = "proposal_error",
            customErrorMessage = throwable.message
        ) {
            // Trailing lambda passed to showErrorDialog; it resets the trip state machine.
            tripStateMachine.dispatchReset()
        }
    }

    /**
     * Missing title or body becomes an empty string. Each button label is taken from the first
     * button whose action matches, and becomes empty when the buttons list is null or nothing
     * matches.
     */
    internal fun showScheduleRideAnnouncement(
        announcement: Announcement,
        homePrescheduleTimeslotsViewModel: HomePrescheduleTimeslotsViewModel
    ) {
        val title = announcement.title ?: ""
        val description = announcement.body ?: ""
        // Example: buttons [DISMISS "Later", SCHEDULE_RIDE "Schedule"] gives cancel "Later" and
        // confirm "Schedule"; with null buttons both labels are "".
        val cancelButtonText = announcement.buttons?.firstOrNull {
            it.action == AnnouncementButtonAction.DISMISS
        }?.label ?: ""
        val confirmButtonText = announcement.buttons?.firstOrNull {
            it.action == AnnouncementButtonAction.SCHEDULE_RIDE
        }?.label ?: ""

        // Primary opens the timeslot picker for the case where on-demand is not available;
        // secondary goes back through the view model.
        drawerRouter.show(
            TimeslotAnnouncementDrawerScreen(
                subtitle = description,
                title = title,
                primaryButtonText = confirmButtonText,
                secondaryButtonText = cancelButtonText,
                primaryButtonOnClick = { homePrescheduleTimeslotsViewModel.showTimeslotsPickerForOnDemandNotAvailable() },
                secondaryButtonOnClick = { homePrescheduleTimeslotsViewModel.dispatchBackButtonClick() },
            )
        )
    }

    /**
     * This mirrors showScheduleRideAnnouncement, except that the confirm label comes from the
     * BOOK_NOW button and confirm opens the prescheduled-unavailable picker.
     */
    internal fun showBookNowAnnouncement(
        announcement: Announcement,
        homePrescheduleTimeslotsViewModel: HomePrescheduleTimeslotsViewModel
    ) {
        val title = announcement.title ?: ""
        val description = announcement.body ?: ""
        val cancelButtonText = announcement.buttons?.firstOrNull {
            it.action == AnnouncementButtonAction.DISMISS
        }?.label ?: ""
        val confirmButtonText = announcement.buttons?.firstOrNull {
            it.action == AnnouncementButtonAction.BOOK_NOW
        }?.label ?: ""

        drawerRouter.show(
            TimeslotAnnouncementDrawerScreen(
                subtitle = description,
                title = title,
                primaryButtonText = confirmButtonText,
                secondaryButtonText = cancelButtonText,
                primaryButtonOnClick = { homePrescheduleTimeslotsViewModel.showTimeslotsPickerForPrescheduledNotAvailable() },
                secondaryButtonOnClick = { homePrescheduleTimeslotsViewModel.dispatchBackButtonClick() },
            )
        )
    }

    /**
     * The dismissal action passes the negation of shouldForceResetToHome to dispatchReset, and
     * both the no-connection path and the error path share it.
     */
    fun showApiError(apiError: APIError, shouldForceResetToHome: Boolean) {
        val onDialogDismissed: () -> Unit = {
            tripStateMachine.dispatchReset(!shouldForceResetToHome)
        }
        // Connectivity is checked against the application instance, not a caller context, so this
        // method needs none.
        val context = ViaRiderApplication.getInstance()
        if (!ConnectivityUtils.isConnected(context)) {
            showNoInternetDialog(onDialogDismissed = onDialogDismissed)
            return
        }

        val title: String
        val message: String
        // Despite their names, title becomes the dialog's error message and message becomes its
        // button label.
        when (apiError) {
            is ASAPDoubleBookingError -> {
                // A double-booked ASAP ride gets a fixed message and an OK button instead of the
                // server text.
                title = resources.getString(R.string.doubleBookingAsapErrorMessage)
                message = resources.getString(R.string.ok)
            }
            else -> {
                // Any other error shows its own message unless that message is null or blank, in
                // which case the server-error text is used with a Got it button.
                title = apiError.message?.takeIf { it.isNotBlank() }
                    ?: resources.getString(InfraR.string.error_server)
                message = resources.getString(InfraR.string.got_it)
            }
        }

        // Dismissal itself does nothing here; the reset runs only through errorCallback.
        dialogManager.enqueueDialog(
            ErrorDialogModel(
                dialogTag = "proposal_error",
                false,
                errorMessage = title,
                errorButtonText = message,
                onDismissed = {},
                errorCallback = {
                    onDialogDismissed()
                }
            )
        )
    }

    /**
     * Shared by showApiError and showAcceptError, so each no-connection case uses the same tag and
     * text while keeping its caller's dismissal action.
     */
    private fun showNoInternetDialog(onDialogDismissed: () -> Unit) {
        val message = resources.getString(R.string.no_connection_error)
        val confirmText = resources.getString(InfraR.string.got_it)

        dialogManager.enqueueDialog(
            DialogModel2(
                dialogTag = "no_internet_connection_dialog",
                false,
                message = message,
                primaryButtonText = confirmText,
                primaryButtonClick = {},
                onDismissed = onDialogDismissed,
            )
        )
    }

    /**
     * Exactly one outcome runs for a primary click: confirmed, and never declined afterwards. Any
     * dismissal not preceded by a primary click reports declined.
     */
    fun showRebookExpiredProposal(
        onRebookExpiredProposalConfirmed: () -> Unit,
        onRebookExpiredProposalDeclined: () -> Unit,
    ) {
        // Local flag captured by both lambdas; the primary click sets it before the dismissal
        // callback runs, which suppresses the declined callback.
        var wasConfirmed = false
        dialogManager.enqueueDialog(
            ProposalExpiredDialog(
                resources,
                onPrimaryButtonClick = {
                    wasConfirmed = true
                    onRebookExpiredProposalConfirmed()
                },
                onSecondaryButtonClick = {

                },
                onDismissed = {
                    if (!wasConfirmed) {
                        onRebookExpiredProposalDeclined()
                    }
                }
            )
        )
    }

    /**
     * The app name serves as the title over the nonce-generation error text, and dismissal resets
     * the trip state machine.
     */
    fun showGpayNonceError() {
        val title = resources.getString(InfraR.string.app_name)
        val message = resources.getString(R.string.gpay_error_booking_generate_nonce)
        val confirmText = resources.getString(InfraR.string.got_it)

        dialogManager.enqueueDialog(
            DialogModel2(
                dialogTag = "proposal_error",
                false,
                title = title,
                message = message,
                primaryButtonText = confirmText,
                primaryButtonClick = {},
                onDismissed = {
                    tripStateMachine.dispatchReset()
                }
            )
        )
    }

    /**
     * Same label rules as showScheduleRideAnnouncement, but shown as a reselect-timeslot drawer
     * whose entry point is fixed to UnavailableDestinationTimeslot.
     */
    internal fun showUnavailableTimeslotAnnouncement(
        announcement: Announcement,
        homePrescheduleTimeslotsViewModel: HomePrescheduleTimeslotsViewModel
    ) {
        val entrypoint = BookingFlowEntrypoint.UnavailableDestinationTimeslot
        val title = announcement.title ?: ""
        val description = announcement.body ?: ""
        val dismissButtonText = announcement.buttons?.firstOrNull {
            it.action == AnnouncementButtonAction.DISMISS
        }?.label ?: ""
        val scheduleRideButtonText = announcement.buttons?.firstOrNull {
            it.action == AnnouncementButtonAction.SCHEDULE_RIDE
        }?.label ?: ""

        // Only the cancel handler is supplied; it goes back through the view model.
        drawerRouter.show(
            ReselectTimeslotDrawerScreen(
                entrypoint = entrypoint,
                description = description,
                title = title,
                confirmButtonText = scheduleRideButtonText,
                cancelButtonText = dismissButtonText,
                onCancelButtonClicked = { homePrescheduleTimeslotsViewModel.dispatchBackButtonClick() },
            )
        )
    }

    /**
     * The context must be a RiderActivity, because the update click casts it before opening the
     * Play Store listing; a different context makes that cast throw when the button is tapped.
     */
    fun showUnsupportedVersionDialog(context: Context, error: UnsupportedAppVersion) {
        // Null and blank messages both fall back to the server-error text here.
        val message = error.message.takeUnless { it.isNullOrBlank() } ?: resources.getString(InfraR.string.error_server)
        val confirmText = resources.getString(R.string.update)

        dialogManager.enqueueDialog(
            DialogModel2(
                dialogTag = "proposal_error",
                false,
                message = message,
                primaryButtonText = confirmText,
                primaryButtonClick = {
                    ExternalAppLauncher.openPlayStoreListing(context as RiderActivity)
                },
                onDismissed = {
                    tripStateMachine.dispatchReset()
                }
            )
        )
    }

    fun showAcceptError(throwable: Throwable) {
        // Unlike showApiError, the reset is called with no argument.
        val onDialogDismissed: () -> Unit = { tripStateMachine.dispatchReset() }
        val context = ViaRiderApplication.getInstance()
        if (!ConnectivityUtils.isConnected(context)) {
            showNoInternetDialog(onDialogDismissed = onDialogDismissed)
            return
        }

        // Only a null message falls back to the server-error text.
        val title = throwable.message ?: resources.getString(InfraR.string.error_server)
        val confirmText = resources.getString(InfraR.string.got_it)

        // This reuses the tag from showInvalidTimeError, but here dismissal resets the trip state
        // machine instead of dispatching an event.
        dialogManager.enqueueDialog(
            DialogModel2(
                dialogTag = "proposal_accept_error_dialog",
                false,
                message = title,
                primaryButtonText = confirmText,
                primaryButtonClick = {},
                onDismissed = onDialogDismissed
            )
        )

    }
}
