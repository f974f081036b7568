/*
 * Holds the data of a one-button error dialog. Unlike the other models, it defaults to not
 * cancellable.
 */
package via.rider.features.dialog.models

/** An error message with one button. */
class ErrorDialogModel(
    override val dialogTag: String,
    override val isCancellable: Boolean = false,
    errorMessage: String,
    errorButtonText: String,
    errorCallback: () -> Unit,
    override val onDismissed: (() -> Unit)? = null,
    val title: String? = null,
    val showCloseButton: Boolean = false,
) : DialogModel() {
    /**
     * The same name that AnnouncementDialogModel uses for its body text.
     */
    val description: String = errorMessage
    val buttonText: String = errorButtonText
    val buttonAction: () -> Unit = errorCallback
}
