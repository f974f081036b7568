/*
 * A DefaultAnnouncementDialog for the delete-account flow. It passes every constructor argument
 * straight to its parent and only overrides which layout id it reports.
 */
package via.rider.features.delete_account.dialog

import android.app.Activity
import hinwech.neumunster.R
import via.rider.dialog.DefaultAnnouncementDialog
import via.rider.infra.entity.announcement.Announcement

class DeleteAccountDialog(
    activity: Activity,
    announcementType: DefaultAnnouncementDialog.AnnouncementType?,
    announcement: Announcement,
    clickListener: DefaultAnnouncementDialog.AnnouncementDialogListener
) : DefaultAnnouncementDialog(activity, announcementType, announcement, clickListener) {
    
    override fun getLayoutId(): Int {
        return R.layout.default_announcement_dialog
    }
}
