/*
 * Pairs a manual-selection whitelist type with the service polygon that was manually selected.
 */
package via.rider.features.home_search_screen.usecase

import via.rider.features.service_area.model.ServicePolygon
import via.rider.frontend.entity.location.ManualSelectionWhitelistType

data class ManualAddressResolveRequired(
    val type: ManualSelectionWhitelistType,
    val manualSelectedPolygon: ServicePolygon
)
