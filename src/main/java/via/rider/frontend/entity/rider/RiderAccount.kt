/*
 * Holds a rider's account: activation flag, profile, balance, payment methods, active
 * subscription, email verification state and referral code. The balance defaults to an empty
 * AccountBalance rather than null.
 */
package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.payment.PaymentMethodDetails
import via.rider.frontend.entity.purchase.Subscription
import via.rider.frontend.entity.verification.EmailVerificationState

data class RiderAccount(
    @JsonProperty("activated") val activated: Boolean = false,
    @JsonProperty("rider_profile") var riderProfileValue: RiderProfile? = null,
    @JsonProperty("account_balance") val accountBalance: AccountBalance = AccountBalance(),
    @JsonProperty("payment_method_details") val paymentMethodDetails: List<PaymentMethodDetails>? = null,
    @JsonProperty("active_subscription") val activeSubscription: Subscription? = null,
    @JsonProperty("email_verification_state") val emailVerificationState: EmailVerificationState? = null,
    @JsonProperty("referral_code") val referralCode: String? = null
) : Serializable {
    /**
     * Exposed to code as riderProfile but ignored by Jackson, so only rider_profile on
     * riderProfileValue is mapped.
     */
    @get:JsonIgnore
    val riderProfile: RiderProfile?
        get() = riderProfileValue

    /**
     * Replaces the stored profile in place; the profile is the only field of this account that can
     * change.
     */
    fun setRiderProfile(riderProfile: RiderProfile?) {
        riderProfileValue = riderProfile
    }
}
