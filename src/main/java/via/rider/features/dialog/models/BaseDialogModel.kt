package via.rider.features.dialog.models

import androidx.compose.runtime.Composable

/** A dialog that draws its own content; the content gets the dismiss action. */
open class BaseDialogModel(
    tag: String,
    cancelable: Boolean = true,
    val dismissOnBackPress: Boolean = true,
    _title: String? = null,
    private val contentComposable: @Composable (dismiss: () -> Unit) -> Unit,
) : DialogModel() {
    override val dialogTag: String = tag
    override val isCancellable: Boolean = cancelable && dismissOnBackPress
    override val onDismissed: (() -> Unit)? get() = null

    /** Read by the screen reader when the dialog gets focus. */
    val contentDescription: String = _title.orEmpty()

    @Composable
    fun content(dismiss: () -> Unit) = contentComposable(dismiss)
}
