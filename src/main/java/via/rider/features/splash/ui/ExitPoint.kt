package via.rider.features.splash.ui

import via.rider.features.splash.usecase.SubServiceFlowType

/**
 * Where the splash flow hands off. Either target may carry a failure.
 */
sealed class ExitPoint {
    data class LoginScreen(
        val isDataReady: Boolean,
        val exception: Exception? = null
    ) : ExitPoint()

    data class HomeScreen(
        val subServiceFlowType: SubServiceFlowType? = null,
        val exception: Exception? = null
    ) : ExitPoint()

}
