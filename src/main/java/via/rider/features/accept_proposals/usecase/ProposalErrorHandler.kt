/*
 * Turns a proposal error into user-facing UI: handleError picks a path by the throwable's type,
 * showing an unsupported-version dialog, a voucher announcement, a payment-method announcement, or
 * else a generic proposal error through ProposalDialogHelper. The voucher and payment paths share
 * the process-wide TripStateMachine and reset it to its default. Those two paths need the passed
 * Context to be a RiderActivity, because they cast it to launch activities and show fragments.
 */
package via.rider.features.accept_proposals.usecase

import javax.inject.Inject

import android.content.Context
import android.content.Intent
import via.rider.ViaRiderApplication
import via.rider.activities.MapActivity
import via.rider.activities.PromoCodesActivity
import via.rider.activities.RiderActivity
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.dialog.DefaultAnnouncementDialog.AnnouncementDialogListener
import via.rider.dialog.dialogs.AnnouncementDialogBuilder
import via.rider.features.dialog.ProposalDialogHelper
import via.rider.features.payments.activity.EditCreditCardActivityKT
import via.rider.frontend.error.PaymentMethodNotSupported
import via.rider.frontend.error.UnsupportedAppVersion
import via.rider.frontend.error.VoucherCodeError
import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.statemachine.TripStateMachine
import via.rider.util.AnnouncementHandler

class ProposalErrorHandler @Inject constructor() {
    /**
     * Obtained from the singleton, so every reset here acts on the same trip state that the rest
     * of the app sees.
     */
    val tripStateMachine = TripStateMachine.getInstance()

    /**
     * Shows the error's announcement with buttons that may open the promo code screen or the card
     * editing screen; any other button action does nothing.
     */
    private fun showVoucherError(error: VoucherCodeError, activity: RiderActivity) {
        // Reset happens before the dialog shows and again on dismiss, so the state is default
        // whether or not the user presses a button.
        tripStateMachine.resetDefault()

        AnnouncementDialogBuilder.builder()
            .announcement(error.announcement)
            .buttonAction { action ->
                when (action) {
                    AnnouncementButtonAction.OPEN_PROMO -> {
                        activity.startActivityForResultWithAnimation(
                            Intent(
                                ViaRiderApplication.getInstance(),
                                PromoCodesActivity::class.java
                            ),
                            7
                        )
                    }
                    AnnouncementButtonAction.OPEN_BILLING -> {
                        activity.startActivityForResultWithAnimation(
                            Intent(
                                ViaRiderApplication.getInstance(),
                                EditCreditCardActivityKT::class.java
                            ),
                            4
                        )
                    }
                    else -> { /* No action */
                    }
                }
            }
            .dismiss { tripStateMachine.resetDefault() }
            .build()
            .show(activity.supportFragmentManager, MapActivity::class.java.simpleName)
    }

    /**
     * Offers the announcement to AnnouncementHandler first, and falls back to the generic proposal
     * error only when that handler reports it did not handle it.
     */
    private fun handlePaymentNotSupported(
        error: PaymentMethodNotSupported,
        activity: RiderActivity,
        proposalDialognavigator: ProposalDialogHelper
    ) {
        val wasHandled = AnnouncementHandler.handleAnnouncementWithAccess(
            activity,
            error.announcement,
            object : AnnouncementDialogListener {
                // Confirm and dismiss both reset the trip state, so either choice returns the trip
                // flow to its default.
                override fun onConfirm() {
                    tripStateMachine.resetDefault()
                }

                override fun onDismiss() {
                    tripStateMachine.resetDefault()
                }
            },
            null,
            AccessFromScreenEnum.Proposal
        )
        if (!wasHandled) {
            proposalDialognavigator.showProposalError(error)
        }
    }

    /**
     * Handles proposal-related errors by showing appropriate dialogs and error messages.
     */
    fun handleError(
        proposalDialognavigator: ProposalDialogHelper,
        error: Throwable,
        context: Context
    ) {
        // Type checks run top to bottom and the first match wins; any throwable that is none of
        // the three listed types gets the generic proposal error.
        when (error) {
            is UnsupportedAppVersion -> proposalDialognavigator.showUnsupportedVersionDialog(
                context,
                error
            )

            is VoucherCodeError -> showVoucherError(error, context as RiderActivity)

            is PaymentMethodNotSupported -> handlePaymentNotSupported(
                error,
                context as RiderActivity,
                proposalDialognavigator
            )

            else -> proposalDialognavigator.showProposalError(error)
        }
    }
}
