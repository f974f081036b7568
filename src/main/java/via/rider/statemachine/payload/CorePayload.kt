package via.rider.statemachine.payload

/**
 * What the trip flow keeps from one state to the next, idle or proposal: the bottom sheet's state
 * (a BottomSheetBehavior STATE_ value) and whether the map centre is in the service zone.
 */
data class CorePayload(
    var bottomSheetState: Int = 4,
    var isInZone: Boolean = true,
    var outOfZoneText: String? = null,
)
