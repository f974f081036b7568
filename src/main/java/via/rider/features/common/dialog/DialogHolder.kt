package via.rider.features.common.dialog

import androidx.fragment.app.DialogFragment

/**
 * Abstraction for managing dialog fragment lifecycle.
 *
 * Lets [DialogViewActionHandler] track dialogs without depending on a specific View.
 */
interface DialogHolder {
	/** Track [dialogFragment] as the current dialog. */
	fun holdDialog(dialogFragment: DialogFragment)

	/** Clear the current dialog reference. */
	fun clearDialog()
}
