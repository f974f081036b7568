package via.rider.util

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import via.rider.dialog.dialogs.AlertDialogBuilder

/**
 * Shows the content of an [AlertDialogBuilder] as a dialog fragment, tagged with the builder's
 * dialog tag so a shown dialog can be recognised. Listeners are kept in memory only, so the
 * fragment is dismissed rather than restored after the activity is recreated.
 */
class AlertDialogFragment : DialogFragment() {

    private var content: AlertDialogBuilder? = null
    private var onDismissListener: DialogInterface.OnDismissListener? = null

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        onDismissListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated without its content (listeners cannot be saved), so it closes itself.
        if (content == null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alert = content
        val builder = AlertDialog.Builder(requireContext())
        if (alert != null) {
            isCancelable = alert.isCancelable
            builder.setTitle(alert.title).setMessage(alert.message)
            alert.positiveButtonText?.let { builder.setPositiveButton(it, alert.positiveClickListener) }
            alert.negativeButtonText?.let { builder.setNegativeButton(it, alert.negativeClickListener) }
        }
        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(dialog)
    }

    companion object {
        /** Shows [alert] in [activity]; null when the activity can no longer show dialogs. */
        @JvmStatic
        fun show(activity: FragmentActivity, alert: AlertDialogBuilder): AlertDialogFragment? {
            if (activity.isFinishing || activity.isDestroyed || activity.supportFragmentManager.isStateSaved) {
                return null
            }
            return AlertDialogFragment().also {
                it.content = alert
                it.show(activity.supportFragmentManager, alert.dialogTag)
            }
        }
    }
}
