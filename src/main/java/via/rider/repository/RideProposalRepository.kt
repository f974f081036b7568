package via.rider.repository

import android.content.Context
import via.rider.infra.repository.BaseRepository

/** The ride proposal being booked: its id and whether it is an ASAP (not prescheduled) ride. */
class RideProposalRepository(context: Context) : BaseRepository(context, "via.rider.repository.RIDE_PROPOSAL") {

    fun getRideProposalId(): Long? = if (contains(KEY_PROPOSAL_ID)) getLong(KEY_PROPOSAL_ID, 0L) else null

    fun setRideProposalId(proposalId: Long?) = if (proposalId == null) remove(KEY_PROPOSAL_ID) else setLong(KEY_PROPOSAL_ID, proposalId)

    fun isASAPRide(): Boolean = getBoolean(KEY_IS_ASAP, true)

    fun setIsASAPRide(isASAPRide: Boolean) = setBoolean(KEY_IS_ASAP, isASAPRide)

    private companion object {
        const val KEY_PROPOSAL_ID = "ride_proposal_id"
        const val KEY_IS_ASAP = "is_asap_ride"
    }
}
