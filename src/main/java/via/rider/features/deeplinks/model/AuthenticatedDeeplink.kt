/*
 * Serializable deeplink target page with optional promo, pass and campaign values; fromPush
 * defaults to false.
 */
package via.rider.features.deeplinks.model

import java.io.Serializable

data class AuthenticatedDeeplink(
        val pageName: String,
        val promoCode: String? = null,
        val viaPassOption: String? = null,
        val campaignId: String? = null,
        val fromPush: Boolean = false
) : Serializable
