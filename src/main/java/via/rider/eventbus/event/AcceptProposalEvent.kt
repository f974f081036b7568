package via.rider.eventbus.event

/**
 * Asks the booking flow to accept the current proposal. The code is null when none was scanned.
 */
data class AcceptProposalEvent @JvmOverloads constructor(
    val code: String? = null,
    val animated: Boolean = false
)
