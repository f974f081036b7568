/*
 * Names where a finished splash goes: to login, with an auto-login flag, or to home, with a
 * sub-service flow type. Either one may carry an exception.
 */
package via.rider.features.splash.ui

import via.rider.features.splash.usecase.SubServiceFlowType

sealed class ExitPoint {
    data class ExitPointLoginScreen(
        val withAutoLogin: Boolean,
        val exception: Exception? = null
    ) : ExitPoint()

    data class ExitPointHomeScreen(
        val exception: Exception? = null,
        val subServiceFlowType: SubServiceFlowType = SubServiceFlowType.None
    ) : ExitPoint()
}
