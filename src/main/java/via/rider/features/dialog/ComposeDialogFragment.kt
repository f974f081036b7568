package via.rider.features.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.ComponentDialog
import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.platform.AbstractComposeView
import androidx.fragment.app.DialogFragment

import hinwech.neumunster.R

/**
 * Holds the view passed in, and onDestroyView clears it, so this instance can supply its view only
 * once. The defaults give the no-argument constructor that the fragment manager recreates it with
 * after a rotation or process restore; such an instance has no view and closes itself.
 */
class ComposeDialogFragment(
    private var innerView: AbstractComposeView? = null,
    private val isCancellable: Boolean = false,
    private val onDismissed: (() -> Unit)? = null
) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated without its view: no dialog is built, and the fragment is removed.
        if (innerView == null) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = ComponentDialog(requireContext(), R.style.NonFloatingDialogStyle).apply {
            setCancelable(isCancellable)
            // The callback is enabled from the start, so it takes every back press while shown;
            // when not cancellable, back is consumed and the dialog stays.
            onBackPressedDispatcher.addCallback(
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        if (isCancellable) {
                            this@ComposeDialogFragment.dismiss()
                        }
                    }
                }
            )
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Return the Compose view directly as the dialog root; null only when recreated
        return innerView
    }

    override fun onDestroyView() {
        // Cleared before super so the fragment keeps no reference to the view once its view is
        // destroyed.
        innerView = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base dismissal handling; a null callback is skipped.
        onDismissed?.invoke()
    }
}
