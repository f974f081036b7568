package via.rider.activities.nextrides

/**
 * Either field may be null on its own, so partial statuses can be held.
 */
data class DisplayStatusData(
    val type: String?,
    val title: String?
) {
    /**
     * Checks if this display status has both non-null [type] and [title].
     */
    val isComplete: Boolean
        get() = type != null && title != null
}
