/*
 * Announcement dialog that only supplies the QR-scan permission layout. Binding, button matching,
 * clicks and the content check come from DefaultAnnouncementDialog, so that layout must carry the
 * view ids it looks up.
 */
package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import hinwech.neumunster.R;

import via.rider.infra.entity.announcement.Announcement;

public class QrCodePermissionDialog extends DefaultAnnouncementDialog {

    public QrCodePermissionDialog(@NonNull Activity activity, DefaultAnnouncementDialog.AnnouncementType type, Announcement announcement, DefaultAnnouncementDialog.AnnouncementDialogListener listener) {
        super(activity, type, announcement, listener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.qr_scan_permissions_announcment_dialog;
    }
}
