package via.rider.features.dialog.models

import via.rider.features.common.drawer.AnnouncementStyle

/** Title, description and up to two buttons; each button also dismisses the dialog. */
open class AnnouncementDialogModel(
    override val dialogTag: String,
    override val isCancellable: Boolean = true,
    val title: String? = null,
    val description: String? = null,
    val announcementStyle: AnnouncementStyle = AnnouncementStyle.DEFAULT,
    val primaryButtonText: String? = null,
    val primaryButtonAction: (() -> Unit)? = null,
    val primaryButtonViewId: String? = null,
    val secondaryButtonText: String? = null,
    val secondaryButtonAction: (() -> Unit)? = null,
    val secondaryButtonViewId: String? = null,
    val showCloseButton: Boolean = false,
    override val onDismissed: (() -> Unit)? = null,
) : DialogModel()
