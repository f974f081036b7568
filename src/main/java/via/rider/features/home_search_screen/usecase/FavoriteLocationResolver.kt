/*
 * Turns a map point into a resolved address when it matches a saved favorite, reading favorites
 * from the repository and filling every address field through a chain of fallbacks. It returns
 * null when no favorite matches, so the caller can try another resolver.
 */
package via.rider.features.home_search_screen.usecase

import javax.inject.Inject
import via.rider.features.home_search_screen.repo.HomeScreenFavoritesRepository
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.model.AddressEntity
import via.rider.model.LocationSource

class FavoriteLocationResolver @Inject constructor(
    private val homeScreenFavoritesRepository: HomeScreenFavoritesRepository
) {
    fun resolveFavorite(latLng: ViaLatLng): ResolvedLocationAddress? {
        // Only the first favorite whose latLng equals the given point is used; a later duplicate
        // at the same point is ignored.
        val favorite = homeScreenFavoritesRepository.getFavorites("")
            .firstOrNull { it.latLng == latLng } ?: return null

        // Each of the four constructor arguments prefers a different favorite field and falls back
        // to the others. For example, if name and shortAddress are both null, the first two
        // arguments both take desc.
        return ResolvedLocationAddress(
            latLng = latLng,
            address = AddressEntity(
                favorite.name ?: favorite.desc,
                favorite.shortAddress ?: favorite.name ?: favorite.desc,
                favorite.desc ?: favorite.name,
                favorite.fullAddress ?: favorite.desc ?: favorite.name
            ).apply {
                // The raw name is kept here and may be null, while the Favorites source below gets
                // an empty string in its place.
                favouriteName = favorite.name
            },
            locationType = LocationSource.Favorites(
                type =(favorite.type),
                name = favorite.name.orEmpty()
            )
        )
    }
}
