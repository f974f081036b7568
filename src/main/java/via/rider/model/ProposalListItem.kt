package via.rider.model

import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.frontend.entity.ride.UnavailableProvider
import via.rider.frontend.entity.ride.recurring.FrequencyHeader

/**
 * A row of the proposal list: a proposal, or one of the rows around them (an unavailable provider, the frequency
 * header, the cost disclaimer).
 */
class ProposalListItem @JvmOverloads constructor(
    val proposalContainer: RideProposalContainer? = null,
    var isSelected: Boolean = false
) {
    var unavailableProvider: UnavailableProvider? = null
    var frequencyHeader: FrequencyHeader? = null
    var costDisclaimer: String? = null

    fun isUnavailableProvider(): Boolean = unavailableProvider != null

    fun isFrequencyHeader(): Boolean = frequencyHeader != null

    fun isCostDisclaimer(): Boolean = costDisclaimer != null
}
