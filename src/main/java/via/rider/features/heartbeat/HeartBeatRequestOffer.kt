/*
 * Plain value holder for the proposal id and the request priority.
 */
package via.rider.features.heartbeat

internal data class HeartBeatRequestOffer(
    val proposalId: Long?,
    val isHighPriorityRequest: Boolean,
)
