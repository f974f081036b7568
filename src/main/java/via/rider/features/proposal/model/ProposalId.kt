/*
 * Identifies a ride proposal by an optional UUID and an optional numeric id, and carries that pair
 * across Android parcels. The parcel constructor reads the fields in the same order that
 * writeToParcel writes them, and CREATOR rebuilds instances through that constructor.
 */
package via.rider.features.proposal.model

import android.os.Parcel
import android.os.Parcelable
import via.rider.frontend.entity.ride.RideProposal

/**
 * Stable resolved proposal identity.
 */
public data class ProposalId(
    public val proposalUuid: String?,
    public val proposalId: Long?
) : Parcelable {
    // Falls back to the numeric id when no UUID is present.
    public val resolvedUuid: String? = proposalUuid ?: proposalId?.toString()
    public val proposalIdText: String? = proposalId?.toString()

    public constructor(parcel: Parcel) : this(
        proposalUuid = parcel.readString(),
        proposalId = parcel.readValue(Long::class.java.classLoader) as? Long
    )

    /**
     * Both fields must equal the proposal's. A null proposal matches only when both fields are
     * null, since the safe calls then yield null on the left.
     */
    public fun matchesProposal(proposal: RideProposal?): Boolean =
        proposal?.proposalUUID == proposalUuid && proposal?.proposalId == proposalId

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(proposalUuid)
        parcel.writeValue(proposalId)
    }

    override fun describeContents(): Int = 0

    public companion object CREATOR: Parcelable.Creator<ProposalId> {
        override fun createFromParcel(parcel: Parcel): ProposalId = ProposalId(parcel)

        override fun newArray(size: Int): Array<ProposalId?> = arrayOfNulls(size)
    }
}
