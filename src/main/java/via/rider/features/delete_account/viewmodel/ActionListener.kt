package via.rider.features.delete_account.viewmodel

import via.rider.dialog.DefaultAnnouncementDialog

/** An announcement listener that runs [onAction] on the positive button; the negative button only closes. */
fun interface ActionListener : DefaultAnnouncementDialog.AnnouncementDialogListener {
    fun onAction()

    override fun onPositiveClicked() = onAction()

    override fun onNegativeClicked() {}
}
