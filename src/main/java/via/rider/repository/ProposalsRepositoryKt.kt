package via.rider.repository

import via.rider.model.AddressEntity

object ProposalsRepositoryKt {
    /** The fullest non-empty address line of [entity]: the full address, else the proposal address, else the default one. */
    fun getNonEmptyAddress(entity: AddressEntity): String? =
        listOf(entity.fullAddress, entity.proposalAddress, entity.defaultAddress).firstOrNull { !it.isNullOrEmpty() }
}
