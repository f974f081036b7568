/*
 * Turns a chosen search suggestion into a resolved address by trying sources in a fixed priority
 * order. A manual-selection polygon match wins first. After that come Google place suggestions,
 * fetched through a callback bridged into a coroutine, then favorites, then points of interest,
 * and finally an address built from the suggestion's own fields. Whatever path is taken, the
 * result is dropped unless it carries a valid coordinate.
 */
package via.rider.features.home_search_screen.usecase

import javax.inject.Inject
import com.google.android.gms.maps.model.LatLng
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import via.rider.ViaRiderApplication
import via.rider.features.home_search_screen.model.LocationSuggestion
import via.rider.frontend.entity.location.LatLngConverter
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.infra.logging.ViaLogger
import via.rider.model.AddressEntity
import via.rider.model.AddressType
import via.rider.model.LocationSource as LocationSelectionType
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
import via.rider.model.SelectionTypeMapper
import via.rider.util.AddressUtils

class ResolveSearchResultSuggestionToLocationUseCase @Inject constructor(
    private val resolvePoiAddressUseCase: ResolvePoiAddressUseCase,
    private val resolveFavoritesAddressUseCase: FavoriteLocationResolver,
    private val resolveManualSelectionPolygonAddressUseCase: PolygonLocationResolver
) {
    /**
     * The polygon lookup runs before the when, so every suggestion with a favorite coordinate is
     * checked against manual-selection polygons first.
     */
    suspend fun resolveAddress(
        suggestion: LocationSuggestion,
        addressType: AddressType
    ): ResolvedLocationAddress? {
        val manualSelectionPolygonLocation =
            resolveManualSelectionAddress(suggestion)

        val resolvedLocationAddress =
            when {
                manualSelectionPolygonLocation != null ->
                    manualSelectionPolygonLocation

                // This branch tests the suggestion type, while the later branches test the
                // selection type, so a place element goes to Google even if its selection type is
                // Favorites or Poi.
                isGooglePlaceSuggestion(suggestion) ->
                    resolveGoogleAddress(
                        suggestionModel = suggestion.suggestion
                    )

                isFavorites(suggestion) ->
                    resolveFavoritesAddress(suggestion)

                isPoi(suggestion) ->
                    resolveAddressFromPointOfInterest(
                        latLng = suggestion.latLng,
                        addressType = addressType,
                        poiTitle = poiTitle(suggestion)
                    )

                else ->
                    buildLocalAddress(suggestion)
            }

        // takeIf turns both a null result and an invalid coordinate into null, so callers get
        // either a usable location or nothing.
        return resolvedLocationAddress.takeIf { it?.latLng?.isValid() == true }
    }

    private fun isFavorites(suggestion: LocationSuggestion): Boolean =
        suggestion.selectionType is LocationSelectionType.Favorites

    private fun isPoi(suggestion: LocationSuggestion): Boolean =
        suggestion.selectionType is LocationSelectionType.Poi

    private fun isGooglePlaceSuggestion(suggestion: LocationSuggestion): Boolean =
        suggestion.suggestionType == SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT

    /**
     * Uses the suggestion's own latLng rather than its favorite's, and without one the resolver is
     * never called.
     */
    private fun resolveFavoritesAddress(
        suggestion: LocationSuggestion
    ): ResolvedLocationAddress? =
        suggestion.latLng?.let { selectedLatLng ->
            resolveFavoritesAddressUseCase.resolveFavorite(
                LatLngConverter.toViaLatLng(selectedLatLng)
            )
        }

    /**
     * The description fills the first two AddressEntity arguments. The third is the description
     * again for current location, or the suggestion's address otherwise.
     */
    private fun buildLocalAddress(suggestion: LocationSuggestion): ResolvedLocationAddress? {
        val latLng = favoritesLatLng(suggestion)

        return latLng?.let {
            ResolvedLocationAddress(
                latLng = it,
                address = AddressEntity(
                    suggestion.description,
                    suggestion.description,
                    if (suggestion.isCurrentLocation)
                        suggestion.description
                    else
                        suggestion.address
                ),
                locationType = suggestion.selectionType
            )
        }
    }

    /**
     * A null here lets resolveAddress fall through to the other branches.
     */
    private fun resolveManualSelectionAddress(
        suggestion: LocationSuggestion
    ): ResolvedLocationAddress? {
        val latLng = favoritesLatLng(suggestion)

        return latLng?.let(
            resolveManualSelectionPolygonAddressUseCase::resolvePolygon
        )
    }

    /**
     * Converts the coordinate to a ViaLatLng before asking the POI resolver, and logs only when
     * that resolver returns an address.
     */
    private suspend fun resolveAddressFromPointOfInterest(
        latLng: LatLng?,
        addressType: AddressType,
        poiTitle: String
    ): ResolvedLocationAddress? =
        latLng?.let(LatLngConverter::toViaLatLng)?.let { viaLatLng ->
            resolvePoiAddressUseCase.resolvePoiAddress(
                latLng = viaLatLng,
                poiTitle = poiTitle,
                addressType = addressType
            )?.also {
                logger.debug("addressResolved from poi: $viaLatLng")
            }
        }

    /**
     * Prefers the POI model's title and falls back to the suggestion's address when the model or
     * its title is null.
     */
    private fun poiTitle(
        suggestion: LocationSuggestion
    ): String =
        suggestion.suggestion.poiModel?.title
            ?: suggestion.address

    /**
     * Suspends until the callback resumes the continuation, and each callback path resumes it
     * exactly once.
     */
    private suspend fun resolveGoogleAddress(
        suggestionModel: SerializableSuggestion
    ): ResolvedLocationAddress? =
        suspendCancellableCoroutine {
            AddressUtils.getPlaceDetails(
                ViaRiderApplication.getInstance(),
                suggestionModel,
                SuggestionAddressCallback(
                    continuation = it,
                    requestedSuggestion = suggestionModel
                )
            )
        }

    private fun favoritesLatLng(suggestion: LocationSuggestion): ViaLatLng? =
        suggestion.suggestion.serializableFavorite?.latLng

    /**
     * Adapts the listener to the continuation and keeps the requested suggestion only to log its
     * placeId.
     */
    private class SuggestionAddressCallback(
        private val continuation: CancellableContinuation<ResolvedLocationAddress?>,
        private val requestedSuggestion: SerializableSuggestion
    ) : AddressUtils.SuggestionListener {
        override fun onSuggestionError(throwable: Throwable?) {
            logger.info("google address fail to resolve: $throwable")
            continuation.resume(null)
        }

        override fun onSuggestionSelected(suggestion: SerializableSuggestion?) {
            val favorite = suggestion?.serializableFavorite
            val latLng = favorite?.latLng
            // A returned suggestion with no favorite, or one with an invalid coordinate, resumes
            // with null instead of an address.
            if (suggestion != null && favorite != null && latLng?.isValid() == true) {
                continuation.resume(
                    value = ResolvedLocationAddress(
                        latLng = latLng,
                        address = AddressEntity(favorite.desc).apply {
                            // The favorite's desc becomes the short address and its name becomes
                            // the full address.
                            fullAddress = favorite.name
                        },
                        locationType = SelectionTypeMapper.map(suggestion.suggestionType)
                    )
                )
            } else {
                continuation.resume(null)
            }

            // This is logged after resuming on both branches, even when null was returned.
            logger.info("google address resolved for placeId: ${requestedSuggestion.placeId}.")
        }
    }

    companion object {
        /**
         * Held in the companion so the nested callback class, which has no outer instance, can log
         * too.
         */
        private val logger: ViaLogger =
            ViaLogger.getLogger(ResolveSearchResultSuggestionToLocationUseCase::class.java)
    }
}
