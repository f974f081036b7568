/*
 * Holds an optional location to animate to and a flag for animating to the user's location.
 */
package via.rider.features.home_search_screen.model

import via.rider.frontend.entity.location.ViaLatLng

internal data class PickupDropoffBottomStateInitEventPayload(
    val locationToAnimateTo: ViaLatLng?,
    val shouldAnimateToUserLocation: Boolean,
)
