/*
 * Converts each nullable user location selection into SearchFieldAddressContent and emits it to
 * the wrapped collector. A null selection becomes empty text with every flag false except the
 * isolation flag.
 */
package via.rider.features.home_search_screen.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import via.rider.model.LocationSource
import via.rider.model.resolveDisplayName
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection

class ToSearchFieldAddressContentCollector(
    private val collector: FlowCollector<SearchFieldAddressContent>
) : FlowCollector<UserLocationSelection?> {
    override suspend fun emit(value: UserLocationSelection?) {
        // The isolation flag is false only when the resolution says false. A missing selection or
        // resolution yields true, unlike isLocationInZone, which needs an explicit true.
        collector.emit(
            SearchFieldAddressContent(
                text = value?.address?.let { it.resolveDisplayName(value.locationType) } ?: "",
                isCurrentLocation = value?.locationType == LocationSource.CurrentLocation,
                isLocationResolved = value?.locationResolution != null,
                isLocationInZone = value?.locationResolution?.isInZone == true,
                isLocationInZoneInIsolationFromOtherLocation = value?.locationResolution?.isInZoneInIsolationFromOtherLocation != false
            )
        )
    }
}
