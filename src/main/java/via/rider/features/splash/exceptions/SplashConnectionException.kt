package via.rider.features.splash.exceptions

/** The splash could not load its data because the device is offline. */
class SplashConnectionException(message: String) : Exception(message)
