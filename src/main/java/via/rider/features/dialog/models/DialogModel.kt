package via.rider.features.dialog.models

/**
 * A dialog queued on the DialogManager and drawn as a bottom sheet: an announcement, an error, or
 * a model that draws its own content.
 */
sealed class DialogModel {
    abstract val dialogTag: String
    abstract val isCancellable: Boolean
    abstract val onDismissed: (() -> Unit)?

    /** A singleton dialog is not shown again while one with its tag is showing. */
    open val isSingletonDialog: Boolean get() = false

    open val isVisible: Boolean get() = true

    override fun toString(): String = "${javaClass.simpleName}($dialogTag)"
}
