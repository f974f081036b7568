/*
 * Resets the home search screen's origin and destination state to a starting point built around
 * the rider's location. It asks for the current location suggestion, passes that raw result to the
 * caller, and uses a fallback when it is null. The drawer state machine is reset first, with the
 * stored origin selection preferred over that location. Then the pickup suggestion is set to the
 * resolved location, the dropoff suggestion is cleared, and both query texts are emptied.
 */
package via.rider.features.home_search_screen.usecase

import javax.inject.Named
import javax.inject.Inject
import via.rider.features.home_search_screen.model.LocationSuggestion
import via.rider.features.home_search_screen.usecase.data_sources.QueryDataSource
import via.rider.features.home_search_screen.usecase.data_sources.SelectedSuggestionFlowDataSource
import via.rider.features.home_search_screen.usecase.state_machine.LegacyResetDrawerStateUseCase
import via.rider.frontend.entity.location.LatLngConverter
import via.rider.infra.logging.ViaLogger
import via.rider.model.AddressType
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository

class ResetDataSourcesUseCase @Inject constructor(
   @Named("origin_query") private val originQueryDataSource: QueryDataSource,
   @Named("destination_query") private val destinationQueryDataSource: QueryDataSource,
   private val getCurrentLocationSuggestionUseCase: GetCurrentLocationSuggestionUseCase,
   private val legacyResetDrawerStateUseCase: LegacyResetDrawerStateUseCase,
   private val selectedSuggestionFlowDataSource: SelectedSuggestionFlowDataSource,
   private val originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository,
) {

   private val logger = ViaLogger.getLogger(ResetDataSourcesUseCase::class.java)

   /**
    * Every parameter has a default, so a bare call uses no fallback, ignores the retrieved
    * location and animates to the user's location.
    */
   suspend fun resetDataSources(
      fallbackLocationProvider: () -> LocationSuggestion? = { null },
      onLocationRetrieved: (LocationSuggestion?) -> Unit = ::ignoreLocation,
      shouldAnimateToUserLocation: Boolean = true,
   ) {
      logger.debug("ResetDataSourcesUseCase invoked")

      val locationSuggestion = getCurrentLocationSuggestionUseCase()
      // The callback gets the result before the fallback is applied, so it can receive null even
      // when a fallback location is later used.
      onLocationRetrieved(locationSuggestion)
      val finalLocation = locationSuggestion ?: fallbackLocationProvider()
      val selectedUserLocation = originDestinationUserSelectionRepository.getOriginSelection()

      // A stored origin selection wins over the current or fallback location, and the latter is
      // converted to ViaLatLng. If both are absent, the drawer is reset with null.
      val locationForStateMachine = selectedUserLocation?.latLng
         ?: finalLocation?.latLng?.let { LatLngConverter.toViaLatLng(it) }

      legacyResetDrawerStateUseCase.reset(locationForStateMachine, shouldAnimateToUserLocation)

      // Pickup always takes the current or fallback location, even when the drawer was reset to a
      // different stored origin.
      selectedSuggestionFlowDataSource.setSelectedSuggestion(finalLocation, AddressType.PICKUP)
      selectedSuggestionFlowDataSource.setSelectedSuggestion(null, AddressType.DROPOFF)
      originQueryDataSource.updateQuery("")
      destinationQueryDataSource.updateQuery("")
   }

   /**
    * No-op default for onLocationRetrieved; the parameter exists only to match the callback's
    * signature.
    */
   private fun ignoreLocation(@Suppress("UNUSED_PARAMETER") location: LocationSuggestion?) = Unit


}
