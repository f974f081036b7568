package via.rider.dialog.dialogs

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment

/**
 * The content of a simple alert dialog (title, message, up to two buttons and their listeners),
 * built by view models and handed to the view as a view-action payload, which shows it.
 *
 * The dialog shown for it is tagged with [dialogTag], so [isSameDialog] can tell whether a shown
 * fragment already displays this content and a re-delivered action does not stack a duplicate.
 */
class AlertDialogBuilder private constructor(
    val title: String?,
    val message: String?,
    val isCancelable: Boolean,
    val positiveButtonText: String?,
    val negativeButtonText: String?,
    val positiveClickListener: DialogInterface.OnClickListener?,
    val negativeClickListener: DialogInterface.OnClickListener?,
) {
    /** The fragment tag of the dialog shown for this content. */
    val dialogTag: String
        get() = "$TAG_PREFIX:${title.orEmpty()}:${message.orEmpty()}"

    /** True when [dialogFragment] was shown for this same title and message. */
    fun isSameDialog(dialogFragment: DialogFragment): Boolean = dialogFragment.tag == dialogTag

    /** Collects the dialog content; each setter has a short and a set-prefixed name. */
    class Builder {
        private var title: String? = null
        private var message: String? = null
        private var cancelable: Boolean = true
        private var positiveButtonText: String? = null
        private var negativeButtonText: String? = null
        private var positiveClickListener: DialogInterface.OnClickListener? = null
        private var negativeClickListener: DialogInterface.OnClickListener? = null

        fun title(title: String?) = apply { this.title = title }
        fun setTitle(title: String?) = title(title)

        fun message(message: String?) = apply { this.message = message }
        fun setMessage(message: String?) = message(message)

        fun cancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun setCancelable(cancelable: Boolean) = cancelable(cancelable)

        fun positiveButtonText(text: String?) = apply { positiveButtonText = text }
        fun setPositiveButtonText(text: String?) = positiveButtonText(text)

        fun negativeButtonText(text: String?) = apply { negativeButtonText = text }
        fun setNegativeButtonText(text: String?) = negativeButtonText(text)

        fun positiveClickListener(listener: DialogInterface.OnClickListener?) = apply { positiveClickListener = listener }
        fun setPositiveButtonListener(listener: DialogInterface.OnClickListener?) = positiveClickListener(listener)

        fun negativeClickListener(listener: DialogInterface.OnClickListener?) = apply { negativeClickListener = listener }
        fun setNegativeButtonListener(listener: DialogInterface.OnClickListener?) = negativeClickListener(listener)

        fun build() = AlertDialogBuilder(
            title = title,
            message = message,
            isCancelable = cancelable,
            positiveButtonText = positiveButtonText,
            negativeButtonText = negativeButtonText,
            positiveClickListener = positiveClickListener,
            negativeClickListener = negativeClickListener,
        )
    }

    companion object {
        private const val TAG_PREFIX = "AlertDialog"

        @JvmStatic
        fun builder() = Builder()
    }
}
