package via.rider.features.force_update.model

/** The texts of the update dialog and what its buttons do; a required update cannot be skipped. */
data class ForceUpdateDialogModel(
    val title: String,
    val message: String,
    val isSkipEnabled: Boolean,
    val onUpdateClick: () -> Unit,
    val onLaterClick: () -> Unit,
)
