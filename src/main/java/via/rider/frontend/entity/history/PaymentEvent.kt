/*
 * Holds one entry of a payment history as an immutable value that Jackson both reads and writes
 * under the same snake_case keys. Jackson builds it through the annotated constructor, binding
 * each parameter by its key, and writes it back out through the getters, which carry the same
 * keys. Only the event type is non-nullable; every other field is left null when its key is
 * absent. Most amounts appear twice, as a Double and as a string, and both are carried through as
 * received.
 */
package via.rider.frontend.entity.history

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.payment.PaymentMethodType

/**
 * Each getter repeats the constructor's key so that output matches input, including for isFailed,
 * isWaived and isPostRide, which are written as "failed", "waived" and "post_ride". Equality and
 * hashing cover all nineteen fields.
 */
data class PaymentEvent @JsonCreator constructor(
        @JsonProperty("event_type")
        @get:JsonProperty("event_type")
        val paymentEventType: PaymentEventType,
        @JsonProperty("ride_details")
        @get:JsonProperty("ride_details")
        val rideHistoryDetails: RideHistoryDetails?,
        @JsonProperty("referral_details")
        @get:JsonProperty("referral_details")
        val referralDetails: ReferralDetails?,
        @JsonProperty("event_ts")
        @get:JsonProperty("event_ts")
        val eventTs: Double?,
        @JsonProperty("amount")
        @get:JsonProperty("amount")
        val amount: Double?,
        @JsonProperty("amount_str")
        @get:JsonProperty("amount_str")
        val amountStr: String?,
        @JsonProperty("credit_balance")
        @get:JsonProperty("credit_balance")
        val creditBalance: String?,
        @JsonProperty("failed")
        @get:JsonProperty("failed")
        val isFailed: Boolean?,
        @JsonProperty("waived")
        @get:JsonProperty("waived")
        val isWaived: Boolean?,
        @JsonProperty("post_ride")
        @get:JsonProperty("post_ride")
        val isPostRide: Boolean?,
        @JsonProperty("direct_amount_str")
        @get:JsonProperty("direct_amount_str")
        val directAmountStr: String?,
        @JsonProperty("direct_amount")
        @get:JsonProperty("direct_amount")
        val directAmount: Double?,
        @JsonProperty("credit_amount")
        @get:JsonProperty("credit_amount")
        val creditAmount: Double?,
        @JsonProperty("credit_amount_str")
        @get:JsonProperty("credit_amount_str")
        val creditAmountStr: String?,
        @JsonProperty("card_four_digits")
        @get:JsonProperty("card_four_digits")
        val cardFourDigits: String?,
        // Read from and written out under "event_description".
        @JsonProperty("event_description")
        @get:JsonProperty("event_description")
        val eventDescription: String?,
        @JsonProperty("payment_method_type")
        @get:JsonProperty("payment_method_type")
        val paymentMethodType: PaymentMethodType?,
        @JsonProperty("payment_method_name")
        @get:JsonProperty("payment_method_name")
        val paymentMethodName: String?,
        @JsonProperty("sub_service")
        @get:JsonProperty("sub_service")
        val subService: String?) : Serializable
