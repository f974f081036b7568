/*
 * Shows an alert for an ErrorDialog and does nothing for any other AppDialog. The context is cast
 * to FragmentActivity before the alert is shown, so it must be one.
 */
package via.rider.features.common.use_case

import javax.inject.Inject

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import via.rider.features.dialogs.AppDialog
import via.rider.features.dialogs.ErrorDialog
import via.rider.infra.R
import via.rider.util.DialogUtils

class ErrorDialogHelper @Inject constructor() {
    fun show(dialog: AppDialog, context: Context) {
        if (dialog is ErrorDialog) {
            // A null error, a null message and an empty message all fall back to the generic
            // server error string.
            if (TextUtils.isEmpty(dialog.error?.message)) {
                DialogUtils.showAlertWithListener(context as FragmentActivity, context.getString(R.string.error_server), null)
            } else {
                DialogUtils.showAlertWithListener(context as FragmentActivity, dialog.error?.message, null)
            }
        }
    }
}
