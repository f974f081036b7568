package via.rider.activities;

import androidx.annotation.NonNull;

import via.rider.dialog.DefaultAnnouncementDialog;

/** Lets the rider continue the sign-up (the Next button works again) once the announcement is answered. */
class SignUpAnnouncementListener implements DefaultAnnouncementDialog.AnnouncementDialogListener {
    private final SignUpActivity activity;

    SignUpAnnouncementListener(@NonNull SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.nextButton.setClickable(true);
    }

    @Override
    public void onDismiss() {
        activity.nextButton.setClickable(true);
    }
}
