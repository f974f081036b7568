package via.rider.features.home_search_screen.di

import javax.inject.Inject
import kotlin.reflect.KClass
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.poi.DestinationPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.statemachine.State

/**
 * The trip states in which the home search drawer is shown: choosing or editing the origin or
 * destination. A selected POI marker keeps its own sheet, so those states are excluded even
 * though they are origin/destination states.
 */
class HomeSearchStates @Inject constructor() {

    fun openStates(): List<KClass<out State<*>>> = listOf(
        SetOriginState::class,
        SetDestinationState::class,
        EditOriginAddressState::class,
        EditDestinationAddressState::class,
    )

    fun excludedStates(): List<KClass<out State<*>>> = listOf(
        OriginPoiMarkerSelectedState::class,
        DestinationPoiMarkerSelectedState::class,
    )
}
