/*
 * Builds and runs an announcement dialog: the builder collects an announcement and two callbacks,
 * build copies them into a new fragment's fields, and the fragment reads those fields when it
 * creates its dialog. Nothing goes into fragment arguments or saved state, so the fields exist
 * only on the instance the builder made.
 */
package via.rider.dialog.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import via.rider.infra.entity.announcement.Announcement
import via.rider.infra.entity.announcement.AnnouncementButton
import via.rider.infra.entity.announcement.AnnouncementButtonAction

/**
 * Builds a dialog fragment from a server announcement: title and body as text, the first two
 * buttons as positive and negative buttons. A button click hands its action to [Builder.buttonAction];
 * closing the dialog in any way calls [Builder.dismiss].
 */
object AnnouncementDialogBuilder {

    @JvmStatic
    fun builder(): Builder = Builder()

    class Builder internal constructor() {
        private var announcement: Announcement? = null
        // Both callbacks default to doing nothing, so a builder given neither still builds a
        // fragment that runs without error.
        private var onButtonAction: (AnnouncementButtonAction?) -> Unit = {}
        private var onDismiss: () -> Unit = {}

        fun announcement(announcement: Announcement?): Builder = apply { this.announcement = announcement }

        fun buttonAction(onButtonAction: (AnnouncementButtonAction?) -> Unit): Builder =
            apply { this.onButtonAction = onButtonAction }

        fun dismiss(onDismiss: () -> Unit): Builder = apply { this.onDismiss = onDismiss }

        // Each call makes a new fragment; calling it twice yields two fragments sharing the same
        // announcement and callbacks.
        fun build(): AnnouncementDialogFragment =
            AnnouncementDialogFragment().also {
                it.announcement = announcement
                it.onButtonAction = onButtonAction
                it.onDismissed = onDismiss
            }
    }

    class AnnouncementDialogFragment : DialogFragment() {
        internal var announcement: Announcement? = null
        internal var onButtonAction: (AnnouncementButtonAction?) -> Unit = {}
        internal var onDismissed: () -> Unit = {}

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The callbacks are not kept across re-creation, so a restored copy closes itself.
            if (savedInstanceState != null && announcement == null) dismissAllowingStateLoss()
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val announcement = announcement
            // A null announcement makes the dialog cancelable; isDismissible false stops the back
            // press and outside taps from closing it.
            isCancelable = announcement?.isDismissible ?: true
            val builder = AlertDialog.Builder(requireContext())
                .setTitle(announcement?.title)
                .setMessage(announcement?.body)
            // Only the first two buttons are used; with no buttons, or no announcement, the dialog
            // shows only title and message.
            val buttons: List<AnnouncementButton> = announcement?.buttons.orEmpty()
            // Both buttons pass their own action, possibly null, to onButtonAction; the
            // AlertDialog then closes, which reaches onDismiss below.
            buttons.getOrNull(0)?.let { button ->
                builder.setPositiveButton(button.label) { _, _ -> onButtonAction(button.action) }
            }
            buttons.getOrNull(1)?.let { button ->
                builder.setNegativeButton(button.label) { _, _ -> onButtonAction(button.action) }
            }
            return builder.create()
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            onDismissed()
        }
    }
}
