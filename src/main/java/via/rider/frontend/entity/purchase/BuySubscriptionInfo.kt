/*
 * Texts for subscription auto-renew: a header, an internal header, a sub-header and a menu name.
 * Any of them may be null.
 */
package via.rider.frontend.entity.purchase

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class BuySubscriptionInfo(
    @JsonProperty("auto_renew_header") val autoRenewHeader: String? = null,
    @JsonProperty("auto_renew_header_internal") val autoRenewHeaderInternal: String? = null,
    @JsonProperty("auto_renew_subheader") val autoRenewSubheader: String? = null,
    @JsonProperty("menu_name") val menuName: String? = null
) : Serializable
