package via.rider.features.live_activity.view_controller

/** Which box of the live notification shows: the driver with the van, the driver alone, the QR code, or none. */
sealed class DriverAndVanState {
    object DriverFull : DriverAndVanState()
    object DriverPartial : DriverAndVanState()
    object QrVisible : DriverAndVanState()
    object Hidden : DriverAndVanState()
}
