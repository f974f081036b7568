package via.rider.features.home_search_screen.viewmodel

import com.google.android.gms.maps.model.LatLng
import via.rider.features.home_search_screen.model.SuggestionSelectionState
import via.rider.model.AddressType

/**
 * The origin a search in the [addressType] field is measured from: the selected pickup for a
 * dropoff search, and null for a pickup search (which has no origin of its own).
 */
fun SuggestionSelectionState.originLatLngFor(addressType: AddressType): LatLng? =
    if (AddressTypeMatcher.isDropoff(addressType)) originSelected?.latLng else null
