package via.rider.features.dialog.models

/** A message dialog with a primary and an optional secondary button. */
open class DialogModel2(
    dialogTag: String,
    isNotCancelable: Boolean = false,
    title: String? = null,
    message: String? = null,
    primaryButtonText: String? = null,
    primaryButtonClick: (() -> Unit)? = null,
    secondaryButtonText: String? = null,
    secondaryButtonClick: (() -> Unit)? = null,
    onDismissed: (() -> Unit)? = null,
    withCloseButton: Boolean = false,
) : AnnouncementDialogModel(
    dialogTag = dialogTag,
    isCancellable = !isNotCancelable,
    title = title,
    description = message,
    primaryButtonText = primaryButtonText,
    primaryButtonAction = primaryButtonClick,
    secondaryButtonText = secondaryButtonText,
    secondaryButtonAction = secondaryButtonClick,
    showCloseButton = withCloseButton,
    onDismissed = onDismissed,
)
