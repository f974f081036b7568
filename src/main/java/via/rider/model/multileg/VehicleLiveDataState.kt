package via.rider.model.multileg

/** Whether a vehicle's reported position is current or has gone stale. */
sealed class VehicleLiveDataState {
    data object Live : VehicleLiveDataState()
    data object Stale : VehicleLiveDataState()
}
