/*
 * Binds the home-search dependencies in Hilt's singleton component. Two separate QueryDataSource
 * singletons are told apart only by their names, origin_query and destination_query, so origin and
 * destination queries never share an instance. The favorites repository is built once from the
 * container's favorites store, a POI controller and the injected selection repository. The recents
 * repository and the address finder are unscoped, so each injection receives a new instance.
 */
package via.rider.features.home_search_screen.di

import androidx.lifecycle.ProcessLifecycleOwner
import via.rider.ViaRiderApplication
import via.rider.controllers.PoiSuggestionsController
import via.rider.features.home_search_screen.repo.HomeScreenFavoritesRepository
import via.rider.features.home_search_screen.repo.RecentSearchesRepository
import via.rider.features.home_search_screen.usecase.data_sources.QueryDataSource
import via.rider.repository.AddressHistoryRepository
import via.rider.util.address.finder.AddressFinder
import via.rider.repository.FavoritesAddressRepository
import via.rider.repository.repository.RepositoriesContainer
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
class HomeSearchModule {

    @Provides
    @Singleton
    @Named("origin_query")
    fun provideSearchDataSource(): QueryDataSource {
        return QueryDataSource()
    }

    @Provides
    @Singleton
    fun provideHomeScreenFavoritesRepository(
        application: ViaRiderApplication,
        originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository,
    ): HomeScreenFavoritesRepository {
        // The favorites store is read from the RepositoriesContainer singleton rather than
        // injected, so it must already exist when this provider first runs.
        val addressLocalRepo: FavoritesAddressRepository = RepositoriesContainer.getInstance().favoritesAddressRepository
        // The controller is bound to the process lifecycle owner, which matches the singleton
        // lifetime of the repository that holds it.
        val poiController = PoiSuggestionsController(application, ProcessLifecycleOwner.get())
        return HomeScreenFavoritesRepository(
            favoritesLocalRepo = addressLocalRepo,
            poiSuggestionsController = poiController,
            originDestinationUserSelectionRepository = originDestinationUserSelectionRepository,
        )
    }

    @Provides
    fun provideRecentsRepository(
        recentsLocalRepo: AddressHistoryRepository,
    ): RecentSearchesRepository {
        return RecentSearchesRepository(recentsLocalRepo)
    }

    /** The finder of an address for a point, for resolving a picked search result; backed by Google geocoding. */
    @Provides
    fun provideAddressFinder(): AddressFinder = AddressFinder()

    /**
     * This is a distinct instance from origin_query, even though both providers build the same
     * type the same way.
     */
    @Provides
    @Singleton
    @Named("destination_query")
    fun provideSuggestionDataSource(): QueryDataSource {
        return QueryDataSource()
    }
}
