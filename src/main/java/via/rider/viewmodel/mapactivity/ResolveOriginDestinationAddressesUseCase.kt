/*
 * Fills in a missing address for the pickup and drop-off selections by watching both selection
 * streams and writing a resolved address back to the repository. Each new coordinate that has no
 * address goes through a fixed chain of sources: favorites, manually selected polygons, points of
 * interest, then the network. If every source returns null, the whole chain is retried once per
 * second. After 30 retries, a localized unknown-address placeholder is used instead. Origin and
 * destination follow the same steps and differ only in the AddressType passed and the repository
 * setter called.
 */
package via.rider.viewmodel.mapactivity

import javax.inject.Inject

import hinwech.neumunster.R

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach

import via.rider.ViaRiderApplication
import via.rider.features.home_search_screen.usecase.FavoriteLocationResolver
import via.rider.features.home_search_screen.usecase.PolygonLocationResolver
import via.rider.features.home_search_screen.usecase.ResolveAddressFromNetworkUseCase
import via.rider.features.home_search_screen.usecase.ResolvePoiAddressUseCase
import via.rider.features.home_search_screen.usecase.ResolvedLocationAddress
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.infra.logging.ViaLogger
import via.rider.model.AddressEntity
import via.rider.model.AddressType
import via.rider.model.LocationSource
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection

/**
 * This UseCase is responsible for resolving the address of the [OriginDestinationSelectionRepository.originSelectionFlow] and [OriginDestinationSelectionRepository.destinationSelectionFlow]
 * after a new location is set and its address is null.
 * Nothing is resolved if the address already exists or if no location is selected.
 * Basically, it's an invalidation of the address when the raw location is set but address is null.
 */
class ResolveOriginDestinationAddressesUseCase @Inject constructor(
    private val application: ViaRiderApplication,
    private val originDestinationUserSelectionRepository: OriginDestinationSelectionRepository,
    private val resolveManualSelectionPolygonAddressUseCase: PolygonLocationResolver,
    private val resolveFavoritesAddressUseCase: FavoriteLocationResolver,
    private val resolvePoiAddressUseCase: ResolvePoiAddressUseCase,
    private val resolveAddressFromNetworkUseCase: ResolveAddressFromNetworkUseCase,
) {

    /**
     * Returns only when both flows complete, or ends when the calling coroutine is cancelled. The
     * empty collect only drives the onEach side effects.
     */
    suspend operator fun invoke() {
        // merge collects both flows concurrently, so a slow origin lookup does not hold up the
        // destination. Within one flow, onEach suspends collection, so a new origin emitted during
        // retries is handled only after the current lookup finishes. Emissions are filtered by
        // latLng alone, so a re-emission that only adds an address at the same coordinate is
        // skipped.
        merge(
            originDestinationUserSelectionRepository.getOriginSelectionFlow().distinctUntilChangedBy { it?.latLng }
                .onEach {
                    invalidateOriginAddress(it)
                },
            originDestinationUserSelectionRepository.getDestinationSelectionFlow().distinctUntilChangedBy { it?.latLng }
                .onEach {
                    invalidateDestinationAddress(it)
                }).collect { }
    }

    private suspend fun invalidateOriginAddress(origin: UserLocationSelection?) {
        // A null selection means nothing is chosen yet, and a selection that already has an
        // address needs no lookup.
        if (origin == null) return
        if (origin.address != null) return
        val address = resolveAddress(origin.latLng, AddressType.PICKUP)
        // The selection's own locationType wins, and the resolved type is used only when that is
        // null. A fallback NotAvailable therefore applies only to selections that had no type.
        originDestinationUserSelectionRepository.setOriginAddress(
            address = address.address,
            addressLatLng = origin.latLng,
            locationType = origin.locationType ?: address.locationType
        )
    }

    private suspend fun invalidateDestinationAddress(destination: UserLocationSelection?) {
        if (destination == null) return
        if (destination.address != null) return
        val address = resolveAddress(destination.latLng, AddressType.DROPOFF)
        originDestinationUserSelectionRepository.setDestinationAddress(
            address = address.address,
            addressLatLng = destination.latLng,
            locationType = destination.locationType ?: address.locationType
        )
    }

    /**
     * Every retry repeats the full chain, not just the network step. If all sources keep failing,
     * the calls nest from retryCount 0 up to 30. At that depth the retry returns null, so the
     * fallback is built there and passed unchanged back through every outer call. That makes 31
     * attempts and about 30 seconds of delay.
     */
    private suspend fun resolveAddress(latLng: ViaLatLng, addressType: AddressType, retryCount: Int = 0): ResolvedLocationAddress {
        resolveAddressFromFavorites(latLng)?.let {
            return it
        }
        resolveAddressFromManualPolygons(latLng)?.let {
            return it
        }
        resolveAddressFromPointOfInterest(latLng, addressType)?.let {
            return it
        }
        resolveAddressFromNetwork(latLng, addressType)?.let {
            return it
        }
        retryResolveAddress(latLng, addressType, retryCount)?.let {
            return it
        }
        // Reached only at the deepest retry level, so its result is what every outer level
        // returns.
        return fallbackAddress(latLng)
    }

    private fun resolveAddressFromFavorites(latLng: ViaLatLng): ResolvedLocationAddress? {
        resolveFavoritesAddressUseCase.resolveFavorite(latLng)?.let {
            logger.debug("addressResolved from favorites: $it")
            return it
        }
        return null
    }

    private fun resolveAddressFromManualPolygons(latLng: ViaLatLng): ResolvedLocationAddress? {
        resolveManualSelectionPolygonAddressUseCase.resolvePolygon(latLng)?.let {
            logger.debug("addressResolved from manual selected polygons: $it")
            return it
        }
        return null
    }

    private suspend fun resolveAddressFromPointOfInterest(latLng: ViaLatLng, addressType: AddressType): ResolvedLocationAddress? {
        resolvePoiAddressUseCase.resolvePoiAddress(latLng, addressType)?.let {
            logger.debug("addressResolved from poi: $it")
            return it
        }
        return null
    }

    private suspend fun resolveAddressFromNetwork(latLng: ViaLatLng, addressType: AddressType): ResolvedLocationAddress? {
        resolveAddressFromNetworkUseCase.resolveAddress(latLng, addressType)?.let {
            logger.debug("addressResolved from network: $addressType, $latLng")
            return it
        }
        return null
    }

    private fun fallbackAddress(latLng: ViaLatLng): ResolvedLocationAddress {
        val fallbackResult = ResolvedLocationAddress(
            latLng = latLng,
            address = AddressEntity(application.resources.getString(R.string.unknown_address)),
            locationType = LocationSource.NotAvailable
        )
        return fallbackResult
    }

    /**
     * Waits one second and resolves the address again, at most 30 times.
     */
    private suspend fun retryResolveAddress(
        latLng: ViaLatLng,
        addressType: AddressType,
        retryCount: Int,
    ): ResolvedLocationAddress? {
        // Counts retries for the same coordinate, and a retryCount of 30 ends the recursion.
        if (retryCount >= 30) return null
        logger.info("retry loading address: $addressType")
        // delay is cancellable, so cancelling the collecting coroutine also stops any pending
        // retries here.
        delay(TimeUnit.SECONDS.toMillis(1))
        return resolveAddress(latLng, addressType, retryCount + 1) // should not lead to stack overflow.
        // because at most we are going to have 30 times the stack.
    }

    companion object {
        private val logger = ViaLogger.getLogger(ResolveOriginDestinationAddressesUseCase::class.java)
    }
}
