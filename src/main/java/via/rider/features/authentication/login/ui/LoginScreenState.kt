/*
 * Login screen state: a loading flag and an optional API error, both idle by default.
 */
package via.rider.features.authentication.login.ui

import via.rider.infra.frontend.error.APIError

internal data class LoginScreenState(
    val isLoading: Boolean = false,
    val error: APIError? = null
)
