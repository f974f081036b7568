/*
 * Turns the repository's origin selection stream into a stream of pickup map location changes.
 * Each selection runs through two filters into the map collector. The collector calls the
 * companion buildState, which reaches the private buildSearchState, then emits a
 * MapLocationChange. distinctUntilChanged then drops repeats.
 */
package via.rider.features.home_search_screen.usecase.state_machine

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import via.rider.features.home_search_screen.model.LocationSuggestion
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.model.AddressEntity
import via.rider.model.LocationSource
import via.rider.model.SerializableAddress
import via.rider.model.SerializableSuggestion
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository

class LegacyListenToMapLocationChangesUseCase @Inject constructor(
    private val originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository,
) {
    /**
     * The flow is cold: each collection starts a new collection of the repository flow. Null
     * selections and those with a null latLng are removed first, so the collector only sees
     * selections whose latLng was set.
     */
    fun observeLocationChanges(): Flow<MapLocationChange> {
        val selections = originDestinationUserSelectionRepository.getOriginSelectionFlow()
            .filter { selection -> selection != null }
            .filter { selection -> selection?.latLng != null }
        // Each selection is mapped to a pickup field state by LegacyListenToMapLocationChangesUseCaseMapCollector.
        return flow<MapLocationChange> {
            // The flow builder's own collector is passed in, so every change the collector builds
            // is emitted into the returned flow. distinctUntilChanged then drops a change equal to
            // the one just before it.
            selections.collect(
                LegacyListenToMapLocationChangesUseCaseMapCollector(this, this@LegacyListenToMapLocationChangesUseCase)
            )
        }.distinctUntilChanged()
    }

    /**
     * The address form depends on which of latLng and address are present, and the selection type
     * and greyed-out flag are passed through unchanged.
     */
    private fun buildSearchState(
        latLng: ViaLatLng?,
        address: AddressEntity?,
        selectionType: LocationSource,
        showOriginGreyedOutAddress: Boolean,
    ): LocationSuggestion {
        val suggestion = SerializableSuggestion(
            if (latLng != null && address != null) {
                SerializableAddress(
                    latLng.lat,
                    latLng.lng,
                    address.shortAddress,
                    address.shortName,
                    address.fullAddress,
                    address.shortAddress,
                )
            } else if (address != null) {
                // With only an address, the entity is paired with coordinates 0.0, 0.0.
                SerializableAddress(
                    address,
                    ViaLatLng(0.0, 0.0),
                )
            } else {
                // With no address, an empty address is used, and any latLng given alone is
                // discarded.
                SerializableAddress()
            }
        )

        return LocationSuggestion(
            suggestion = suggestion,
            locationSelectionOption = selectionType,
            showOriginGreyedOutAddress = showOriginGreyedOutAddress,
        )
    }

    companion object {
        @JvmStatic
        fun buildState(
            useCase: LegacyListenToMapLocationChangesUseCase,
            latLng: ViaLatLng?,
            address: AddressEntity?,
            selectionType: LocationSource,
            showOriginGreyedOutAddress: Boolean,
        ): LocationSuggestion =
            useCase.buildSearchState(latLng, address, selectionType, showOriginGreyedOutAddress)
    }
}
