/*
 * A saved payment method as the server returns it: id, name, type, raw provider name, card
 * details, default flag, icons and booleans for what the method allows. Absent flags default to
 * false, except canRemove, which stays null so the removal rule can treat it apart. The provider
 * is stored only as a string, and both derived provider views are excluded from JSON.
 */
package via.rider.frontend.entity.payment

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.creditcard.ViewableCardDetails

data class PaymentMethodDetails(
    @JsonProperty("id") val id: Long? = null,
    @JsonProperty("name") val name: String? = null,
    @JsonProperty("payment_method_type") val paymentMethod: PaymentMethodType? = null,
    @JsonProperty("payment_provider") val paymentProviderString: String? = null,
    @JsonProperty("viewable_card_details") val viewableCardDetails: ViewableCardDetails? = null,
    @JsonProperty("is_default") val isDefault: Boolean = false,
    @JsonProperty("config_id") val configId: String? = null,
    @JsonProperty("email") val email: String? = null,
    @JsonProperty("small_icon_url") val smallIconUrl: String? = null,
    @JsonProperty("large_icon_url") val largeIconUrl: String? = null,
    @JsonProperty("is_generic_payment_method") val isGenericPaymentMethod: Boolean = false,
    @JsonProperty("supports_redeem") val isSupportsRedeem: Boolean = false,
    @JsonProperty("can_remove") val canRemove: Boolean? = null,
    @JsonProperty("block_ticket_purchase") val isBlockTicketPurchase: Boolean = false,
    @JsonProperty("transaction_web_view_auth") val isTransactionWebViewAuth: Boolean = false,
    @JsonProperty("create_payment_session_before_charge") val isCreatePaymentSessionBeforeCharge: Boolean = false,
    @JsonProperty("skip_authorization_on_booking") val isSkipAuthorizationOnBooking: Boolean = false
) : Serializable {
    /** The provider as the server names it, e.g. for analytics and the payment session request. */
    @get:JsonIgnore
    val serverPaymentProviderType: String?
        get() = paymentProviderString

    /**
     * Re-parsed through PaymentProviderType.forValue on every read. It is null when no provider
     * string was sent.
     */
    @get:JsonIgnore
    val paymentProviderType: PaymentProviderType?
        get() = paymentProviderString?.let { PaymentProviderType.forValue(it) }

    /**
     * Only an explicit false blocks removal; null or true allows it.
     */
    fun canRemovePaymentMethod(): Boolean = canRemove != false
}
