package via.rider.features.dialog

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.AbstractComposeView
import via.rider.features.dialog.models.DialogModel

/** The view [DialogManager] puts in a dialog fragment for a queued [DialogModel]. */
class DialogContent(
    context: Context,
    private val messageModel: DialogModel,
    private val callback: () -> Unit,
) : AbstractComposeView(context) {

    @Composable
    override fun Content() {
        BottomSheetDialog(dialogModel = messageModel, dismiss = callback)
    }
}
