package via.rider.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import via.rider.frontend.response.PrescheduledRecurringRideResponse

/**
 * The dialog a preschedule response that still waits for approval opens: the confirmation dialog of that
 * response, whose choice goes to the given callback.
 */
class PrescheduleApiErrorAction : DialogFragment() {
    private var response: PrescheduledRecurringRideResponse? = null
    private var onConfirmation: ((PrescheduleConfirmationDialog.ConfirmationType) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated without its response and callback: no dialog is built, and the fragment is removed.
        if (response == null) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        PrescheduleConfirmationDialog(requireActivity(), response, false).apply {
            setListener { type -> onConfirmation?.invoke(type) }
        }

    companion object {
        @JvmStatic
        fun create(
            response: PrescheduledRecurringRideResponse,
            onConfirmation: (PrescheduleConfirmationDialog.ConfirmationType) -> Unit,
        ) = PrescheduleApiErrorAction().also {
            it.response = response
            it.onConfirmation = onConfirmation
        }
    }
}
