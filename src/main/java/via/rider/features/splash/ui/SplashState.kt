/*
 * Splash progress moves through initial, permission request and in-progress, then completes with
 * an ExitPoint.
 */
package via.rider.features.splash.ui

sealed class SplashState {
    data object SplashStateInitial : SplashState()
    data object SplashStateRequestingPermissions : SplashState()
    data object SplashStateInProgress : SplashState()
    data class SplashStateComplete(
        val exitPoint: ExitPoint,
    ) : SplashState()

}
