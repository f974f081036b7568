package via.rider.features.home_search_screen.repo

import via.rider.features.home_search_screen.extension.filterAddressesByQuery
import via.rider.model.SerializableAddress
import via.rider.repository.AddressHistoryRepository

/** The rider's address history, searched by the typed text (an empty query gives all of it). */
class RecentSearchesRepository(private val addressHistoryRepository: AddressHistoryRepository) {
    fun searchRecentAddresses(query: String): List<SerializableAddress> =
        addressHistoryRepository.getHistory().filterAddressesByQuery(query)
}
