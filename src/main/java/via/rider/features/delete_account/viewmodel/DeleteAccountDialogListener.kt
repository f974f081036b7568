/*
 * Connects the delete-account announcement dialog to DeleteAccountViewModel. Each button first
 * records a popup-click event for the shown announcement, and only confirming goes on to delete.
 */
package via.rider.features.delete_account.viewmodel

import android.content.Context
import via.rider.dialog.DefaultAnnouncementDialog
import via.rider.features.common.viewmodel.ProgressViewModel
import via.rider.features.delete_account.analytics.DeleteAccountPopupClickAction
import via.rider.infra.entity.announcement.Announcement

/** The delete-account confirmation: confirming deletes the account, dismissing cancels; both are tracked. */
class DeleteAccountDialogListener(
    private val context: Context,
    private val progressViewModel: ProgressViewModel,
    private val viewModel: DeleteAccountViewModel,
    private val announcement: Announcement
) : DefaultAnnouncementDialog.AnnouncementDialogListener {
    override fun onConfirm() {
        // The click is recorded before deletion starts.
        viewModel.trackPopupClick(announcement, DeleteAccountPopupClickAction.delete)
        viewModel.deleteAccount(context, progressViewModel)
    }

    override fun onDismiss() {
        // Dismissing only records the cancel; the account is left as it is.
        viewModel.trackPopupClick(announcement, DeleteAccountPopupClickAction.cancel)
    }
}
