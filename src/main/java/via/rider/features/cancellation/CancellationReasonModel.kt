package via.rider.features.cancellation

/**
 * Lightweight UI-ready wrapper around a cancellation reason.
 *
 * [id] is the key of the reason.
 * [title] is the human-readable string shown in the UI.
 */
data class CancellationReasonModel(
    val id: String,
    val title: String,
)
