package via.rider.util

import android.view.View
import via.rider.activities.RiderActivity
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.dialog.DefaultAnnouncementDialog
import via.rider.infra.entity.announcement.Announcement

object AnnouncementUtils {
    /** An announcement can be shown when it has a title, subtitle or body. */
    @JvmStatic
    fun isShowable(announcement: Announcement?): Boolean = AnnouncementHandler.hasContent(announcement)

    /** Shows [announcement] the way its buttons ask for; false when it has nothing to show or no dialog fits. */
    @JvmStatic
    fun showAnnouncementDialog(
        activity: RiderActivity,
        announcement: Announcement?,
        listener: DefaultAnnouncementDialog.AnnouncementDialogListener?,
        progressView: View?,
        accessFromScreen: AccessFromScreenEnum?
    ): Boolean = isShowable(announcement) &&
        AnnouncementHandler.handleAnnouncementWithAccess(activity, announcement, listener, progressView, accessFromScreen)
}
