package via.rider.features.poi.viewmodel

import via.rider.frontend.entity.location.ViaLatLng
import via.rider.model.AddressEntity
import via.rider.model.LocationSource
import via.rider.model.SelectionOption
import via.rider.repository.entities.PoiEntity
import via.rider.viewmodel.mapactivity.OriginDestinationSelectionRepository
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection

object PoiSelectionHelper {
    /**
     * Makes the POI, named by its title, the origin while the origin is being set and the destination
     * otherwise; its title is its short address too (else its address), as a favorite's name is.
     * Without a POI nothing changes.
     */
    @JvmStatic
    fun handlePoiSelection(poi: PoiEntity?, isSettingOrigin: Boolean, repository: OriginDestinationSelectionRepository) {
        poi ?: return
        val selection = UserLocationSelection(
            latLng = ViaLatLng(poi.latitude, poi.longitude),
            address = AddressEntity(poi.title, poi.title ?: poi.address, poi.address),
            source = SelectionOption.PoiSelection,
            locationType = LocationSource.Poi,
            isLocationPendingApproval = false,
            locationResolution = null,
        )
        if (isSettingOrigin) repository.setOriginSelection(selection) else repository.setDestinationSelection(selection)
    }
}
