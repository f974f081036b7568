/*
 * Pairs an expired proposal container with its base proposal type, with value equality over both
 * fields.
 */
package via.rider.features.proposal.model

import via.rider.frontend.entity.ride.RideProposalContainer

/**
 * Holds an expired proposal together with its base proposal type.
 */
public class ExpiredProposalModel(
    public val baseProposalType: BaseProposalType,
    public val proposalContainer: RideProposalContainer
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExpiredProposalModel) return false

        if (baseProposalType != other.baseProposalType) return false
        if (proposalContainer != other.proposalContainer) return false

        return true
    }

    /**
     * Combines both field hashes with the usual 31 multiplier, so instances that are equal under
     * equals hash alike. The container's own equals and hashCode decide how containers compare.
     */
    override fun hashCode(): Int {
        var result = baseProposalType.hashCode()
        result = 31 * result + proposalContainer.hashCode()
        return result
    }

    override fun toString(): String =
        "ExpiredProposalModel(baseProposalType=$baseProposalType, proposalContainer=$proposalContainer)"
}
