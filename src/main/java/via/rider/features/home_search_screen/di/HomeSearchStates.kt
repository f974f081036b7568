package via.rider.features.home_search_screen.di

import javax.inject.Inject
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.poi.DestinationPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.statemachine.State

/**
 * The trip states in which the home search drawer is shown: picking the origin or the destination,
 * on the map or in the search fields (subclasses included). A selected POI marker keeps its own
 * panel, so those states are left out.
 */
class HomeSearchStates @Inject constructor() {
    fun openStates(): List<Class<out State<*>>> =
        listOf(
            SetOriginState::class.java,
            SetDestinationState::class.java,
            EditOriginAddressState::class.java,
            EditDestinationAddressState::class.java,
        )

    fun excludedStates(): List<Class<out State<*>>> =
        listOf(
            OriginPoiMarkerSelectedState::class.java,
            DestinationPoiMarkerSelectedState::class.java,
        )
}
