package via.rider.frontend.interceptors

import via.rider.infra.frontend.LoggingInterceptorConfig

/**
 * What the request logger masks: credentials and payment secrets in headers, bodies and query
 * strings.
 */
class RiderLoggingInterceptorConfig : LoggingInterceptorConfig {
    override val valuesToHide: List<String> = getValuesForHide()
    override val urlToNotBeautify: List<String> = emptyList()

    companion object {
        @JvmStatic
        fun getValuesForHide(): List<String> = listOf(
            "authorization", "auth_token", "password", "token", "access_token", "refresh_token",
            "id_token", "nonce", "encrypted_card_number", "encrypted_security_code", "client_secret",
        )
    }
}
