/*
 * Records the rider's chosen origin and destination in address history. recordSelections reads
 * both selections from the repository and passes each non-null one through saveSelectedAddress,
 * which checks the address text. It then goes to saveAddress, which skips points near any
 * favorite, deletes history entries near the new point and then adds it. The origin is handled
 * before the destination. So if the destination lies near the origin and clears the favorites
 * check, the origin's newly added entry is deleted again.
 */
package via.rider.util

import android.location.Location
import android.text.TextUtils
import com.google.android.gms.maps.model.LatLng
import via.rider.AppConstants
import via.rider.model.SerializableAddress
import via.rider.model.resolveShortName
import via.rider.repository.repository.RepositoriesContainer
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection

object AddressHistoryUpdater {
    fun recordSelections(
        originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository,
        repositoriesContainer: RepositoriesContainer,
    ) {
        val origin = originDestinationUserSelectionRepository.getOriginSelection()
        if (origin != null) {
            saveSelectedAddress(origin, repositoriesContainer)
        }
        val destination = originDestinationUserSelectionRepository.getDestinationSelection()
        if (destination != null) {
            saveSelectedAddress(destination, repositoriesContainer)
        }
    }

    private fun saveSelectedAddress(
        selection: UserLocationSelection,
        repositoriesContainer: RepositoriesContainer
    ) {
        // Both texts must be non-empty, so an address with a default text but an empty short
        // address is not recorded, even though the stored short name comes from resolveShortName
        // rather than shortAddress directly.
        if (selection.address != null
            && !TextUtils.isEmpty(selection.address.defaultAddress)
            && !TextUtils.isEmpty(selection.address.shortAddress)
        ) {
            saveAddress(
                selection.latLng.googleStyleLatLng,
                selection.address.defaultAddress,
                selection.address.resolveShortName(),
                selection.address.fullAddress,
                repositoriesContainer
            )
        }
    }

    private fun saveAddress(
        latlng: LatLng?,
        addressString: String?,
        shortAddressName: String?,
        fullAddress: String?,
        repositoriesContainer: RepositoriesContainer
    ) {
        var latitude: Double
        var longitude: Double
        var location: Location
        // A null coordinate means nothing is saved; the address text alone is never recorded.
        if (latlng != null) {
            latitude = latlng.latitude
            longitude = latlng.longitude
            location = Location("")
            location.setLatitude(latitude)
            location.setLongitude(longitude)

            // A point near any favorite is not added, and in that case no existing history entries
            // are deleted either; an empty or null address string also skips both steps.
            if (isFarFromFavorites(location, repositoriesContainer) && addressString != null && addressString.length != 0) {
                val addressHistoryRepository = repositoriesContainer.addressHistoryRepository
                // Drop history entries that lie close to the new address before adding it.
                for (item in addressHistoryRepository.getHistory()) {
                    val position = Location("")
                    position.latitude = item.latitude
                    position.longitude = item.longitude
                    // distanceTo returns metres, measured between the stored entry and the new
                    // point.
                    val distance = position.distanceTo(location)
                    if (distance < AppConstants.DEFAULT_TIMEOUT_SECONDS) {
                        // Deletion is keyed by the entry's desc text, not by its coordinates.
                        addressHistoryRepository.delete(item.desc)
                    }
                }
                // The new entry is added after the sweep, so the loop above never removes it; its
                // coordinates are the same latlng values used for the distance checks.
                addressHistoryRepository.add(
                    SerializableAddress(
                        latlng.latitude,
                        latlng.longitude,
                        addressString,
                        shortAddressName,
                        fullAddress
                    )
                )
            }
        }
    }

    /**
     * Returns true when no favorite lies closer than the threshold, including when the favorites
     * list is empty; it stops at the first favorite that is near.
     */
    private fun isFarFromFavorites(
        addressLocation: Location,
        repositoriesContainer: RepositoriesContainer
    ): Boolean {
        val favorites = repositoriesContainer.favoritesAddressRepository.getFavoritesList()
        for (favorite in favorites) {
            val latitude = favorite.latitude
            val longitude = favorite.longitude

            val location = Location("")
            location.latitude = latitude
            location.longitude = longitude

            val distance = location.distanceTo(addressLocation)
            if (distance < AppConstants.DEFAULT_TIMEOUT_SECONDS) {
                return false
            }
        }

        return true
    }
}
