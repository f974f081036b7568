/*
 * Referrer name and referral amount, the amount held as text, both optional.
 */
package via.rider.frontend.entity.history

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class ReferralDetails(
    @JsonProperty("referrer_name") val referrerName: String? = null,
    @JsonProperty("referral_amount_str") val referralAmountStr: String? = null
) : Serializable
