package via.rider.features.home_search_screen.repo

import via.rider.model.SerializableAddress
import via.rider.repository.AddressHistoryRepository
import via.rider.util.TextFormatUtils

/** The rider's address history, searched by the typed text (an empty query gives all of it). */
class RecentSearchesRepository(private val addressHistoryRepository: AddressHistoryRepository) {
    fun searchRecentAddresses(query: String): List<SerializableAddress> =
        addressHistoryRepository.getHistory().filter { query.isEmpty() || matchesQuery(it, query) }

    // Matched like the favorites: the address line or the full address contains the query,
    // ignoring case.
    private fun matchesQuery(address: SerializableAddress, query: String): Boolean =
        with(TextFormatUtils) {
            address.desc.containsIgnoreCase(query) || address.fullAddress.containsIgnoreCase(query)
        }
}
