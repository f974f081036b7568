/*
 * Maps each origin selection to a pickup MapLocationChange and emits it to the wrapped collector.
 * The suggestion comes from the use case's companion buildState. A null selection still yields a
 * change with an empty address and fallback type and source.
 */
package via.rider.features.home_search_screen.usecase.state_machine

import via.rider.features.service_area.usecase.RoutePermittedEntryPoint
import via.rider.model.AddressType
import via.rider.model.LocationSource
import via.rider.model.SelectionOption
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection

class LegacyListenToMapLocationChangesUseCaseMapCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<MapLocationChange>,
    private val useCase: LegacyListenToMapLocationChangesUseCase,
) : kotlinx.coroutines.flow.FlowCollector<UserLocationSelection?> {
    override suspend fun emit(value: UserLocationSelection?) {
        val latLng = value?.latLng
        val address = value?.address
        // A missing selection or location type falls back to LocationSource.NotAvailable.
        val selectionType = value?.locationType ?: LocationSource.NotAvailable
        // The origin is shown greyed out when a route from the selected location is not permitted.
        val legacyState = LegacyListenToMapLocationChangesUseCase.buildState(
            useCase,
            latLng,
            address,
            selectionType,
            value?.let {
                // The route check runs again on every emission, and a null selection gives false,
                // so the origin is not greyed out.
                !RoutePermittedEntryPoint.provideUseCase().isRoutePermitted(it.latLng)
            } ?: false
        )
        // When the selection or its source is missing, SelectionOption.DefaultMapZoomLevel is used
        // as the source.
        collector.emit(
            MapLocationChange(
                AddressType.PICKUP,
                legacyState,
                value?.source ?: SelectionOption.DefaultMapZoomLevel,
            )
        )
    }
}
