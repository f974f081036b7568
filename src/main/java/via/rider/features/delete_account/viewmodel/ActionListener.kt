package via.rider.features.delete_account.viewmodel

import via.rider.dialog.DefaultAnnouncementDialog

/** An announcement listener that runs [onAction] on confirm; dismissing only closes. */
fun interface ActionListener : DefaultAnnouncementDialog.AnnouncementDialogListener {
    fun onAction()

    override fun onConfirm() = onAction()

    override fun onDismiss() {}
}
