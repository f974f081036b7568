/*
 * Holds the rider's balance both as numeric ride credit, defaulting to 0.0, and as preformatted
 * strings with and without a pass, plus auto-refill, billing type and a multi-currency message.
 */
package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.payment.BillingType

data class AccountBalance(
    @JsonProperty("balance_ride_credit") val balanceRideCredit: Double = 0.0,
    @JsonProperty("balance_as_string") val balanceAsString: String? = null,
    @JsonProperty("balance_without_pass_as_string") val balanceWithoutPassAsString: String? = null,
    @JsonProperty("do_auto_refill") val doAutoRefill: Boolean = false,
    @JsonProperty("billing_type") val billingType: BillingType? = null,
    @JsonProperty("multi_currency_message") val multiCurrencyMessage: String? = null
) : Serializable
