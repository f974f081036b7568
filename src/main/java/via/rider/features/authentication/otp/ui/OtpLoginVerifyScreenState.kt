/*
 * Immutable UI state of the OTP verify screen: loading flag and API error.
 */
package via.rider.features.authentication.otp.ui

import via.rider.infra.frontend.error.APIError

data class OtpLoginVerifyScreenState(
    val isLoading: Boolean = false,
    val error: APIError? = null
)
