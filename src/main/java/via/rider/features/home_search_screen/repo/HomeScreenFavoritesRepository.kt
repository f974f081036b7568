/*
 * Supplies the search screen with favorite places and airport suggestions, each filtered by the
 * typed query. It also exposes a flow that ticks whenever the favorites store reports that a
 * process stopped. Favorites merge stored addresses with POI favorites. With an empty query,
 * unnamed home and work entries are inserted at the top.
 */
package via.rider.features.home_search_screen.repo

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import java.util.concurrent.atomic.AtomicLong
import via.rider.controllers.PoiSuggestionsController
import via.rider.features.home_search_screen.extension.filterAddressesByQuery
import via.rider.features.home_search_screen.extension.filterSuggestionsByQuery
import via.rider.features.polygons.GeoPoint
import via.rider.features.service_area.module.ServiceAreaModule
import via.rider.interfaces.CameraChangeCallback
import via.rider.model.SerializableFavorite
import via.rider.model.SerializableSuggestion
import via.rider.repository.FavoritesAddressRepository
import via.rider.repository.repository.RepositoriesContainer
import via.rider.util.AddressUtils
import via.rider.util.GeoUtils
import via.rider.util.address.AirportSuggestionProvider
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository

class HomeScreenFavoritesRepository(
    private val favoritesLocalRepo: FavoritesAddressRepository,
    private val poiSuggestionsController: PoiSuggestionsController,
    private val originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository
) {
    /**
     * A single counter shared by all collections, so each emitted value is larger than any value
     * emitted before it.
     */
    private val idCounter = AtomicLong(0)

    /**
     * Built lazily on first access; being a callbackFlow, it registers its listener separately for
     * each collection.
     */
    private val _favoriteAddedFlow by lazy { createFavoriteAddedFlow() }
    val favoriteAddedFlow: Flow<Long>
        get() = _favoriteAddedFlow

    /**
     * Emits an increasing counter value each time a favorite is added.
     */
    private fun createFavoriteAddedFlow(): Flow<Long> = callbackFlow {
        // trySend drops a tick instead of suspending when the channel is full or closed.
        favoritesLocalRepo.registerOnProcessStopListener {
            trySend(idCounter.incrementAndGet())
        }

        // Unregisters when the collector stops, so the store does not keep calling into a finished
        // flow.
        awaitClose {
            favoritesLocalRepo.unregisterFavoritesRepoStopListener()
        }
    }

    fun getSuggestions(addressInput: String, addAirports: Boolean = true): List<SerializableSuggestion> {
        if(addAirports) {
            // Airports are kept only if their position lies in the fallback area; the current
            // origin selection, if any, is passed along.
            val suggestions = AirportSuggestionProvider.buildAirportSuggestions(
                CameraChangeCallback { position ->
                    isValidPlace(position)
                },
                null,
                originDestinationUserSelectionRepository.getOriginSelection()?.latLng,
                ServiceAreaModule.Companion.polygonsUpdateDelegate()
            )

            // The query filter runs only after all airports are built.
            return suggestions.filterSuggestionsByQuery(addressInput)
        } else {
            return emptyList()
        }
    }

    /**
     * A null position is treated as invalid.
     */
    private fun isValidPlace(position: GeoPoint?): Boolean {
        return position?.let {
            GeoUtils.isInFallbackArea(GeoPoint(it.latitude, it.longitude))
        } ?: false
    }

    fun getFavorites(addressInput: String): List<SerializableFavorite> {
        val repositoriesContainer = RepositoriesContainer.getInstance()
        val favorites = AddressUtils.getFavoriteAddresses(repositoriesContainer, Integer.MIN_VALUE)
        // POI favorites come after the address favorites, already sorted by name, and the query
        // filter then applies to both.
        favorites.addAll(getPoiFavorites())
        val filteredFavs = favorites.filterAddressesByQuery(addressInput).toMutableList()
        // Placeholders appear only when no query is typed. Example: with three favorites and both
        // home and work unnamed, home goes to index 0 and work to index 1.
        if (addressInput.isEmpty()) {
            val homeLabel = AddressUtils.getHomeAddressLabel(repositoriesContainer)
            val homeFavorite = favoritesLocalRepo.getHomeFavorite(homeLabel)

            var listIndex = 0

            // Home is inserted at the top only when its name is null or empty.
            if (homeFavorite.name.isNullOrEmpty()) {
                filteredFavs.add(listIndex, homeFavorite)
            }

            val workLabel = AddressUtils.getWorkAddressLabel(repositoriesContainer)
            val workFavorite = favoritesLocalRepo.getWorkFavorite(workLabel)

            // The index moves to 1 only for a non-empty list. When the list is still empty, work
            // goes to index 0, since adding at index 1 of an empty list would throw.
            if (listIndex < filteredFavs.size) {
                listIndex += 1
            }

            if (workFavorite.name.isNullOrEmpty()) {
                filteredFavs.add(listIndex, workFavorite)
            }

        }
        return filteredFavs
    }

    /**
     * Sorted case-insensitively by name, with null names treated as empty strings, so they sort
     * first.
     */
    private fun getPoiFavorites(): List<SerializableFavorite> {
        return poiSuggestionsController.getAllPOIs().map {
            poiSuggestionsController.toFavorite(it)
        }.sortedWith { first, second -> first.name.orEmpty().compareTo(second.name.orEmpty(), ignoreCase = true) }
    }

}
