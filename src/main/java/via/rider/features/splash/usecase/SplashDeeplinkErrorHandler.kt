package via.rider.features.splash.usecase

import javax.inject.Inject

/** Which deeplink could not be opened because the rider is not logged in. */
sealed class DeeplinkErrorType {
    data object Proposal : DeeplinkErrorType()
    data object Other : DeeplinkErrorType()
}

/** Reports a deeplink that needs a login to the splash screen, which shows the message. */
class SplashDeeplinkErrorHandler @Inject constructor() {
    interface Callback {
        fun onError(type: DeeplinkErrorType)
    }

    fun handle(type: DeeplinkErrorType, callback: Callback) = callback.onError(type)
}
