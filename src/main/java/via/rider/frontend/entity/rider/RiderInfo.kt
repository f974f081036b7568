/*
 * Collects rider details as JSON: name, contact, password or external login, referral and promo
 * codes, payment method, accepted agreements and consent types.
 */
package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.payment.PaymentMethodForInit
import via.rider.frontend.entity.person.ContactDetails
import via.rider.frontend.entity.person.PersonName

/**
 * Only paymentMethodForInit is a var, so the payment method can be replaced after construction.
 * Accepted agreements and consent types are untyped, so Jackson writes whatever object they hold
 * as it stands.
 */
data class RiderInfo(
    @JsonProperty("name") val personName: PersonName? = null,
    @JsonProperty("contact") val contactDetails: ContactDetails? = null,
    @JsonProperty("password") val password: String? = null,
    @JsonProperty("external_login_token") val externalLoginToken: String? = null,
    @JsonProperty("referral_code") val referralCode: String? = null,
    @JsonProperty("promo_code") val promoCode: String? = null,
    @JsonProperty("payment_method") var paymentMethodForInit: PaymentMethodForInit? = null,
    @JsonProperty("external_login_details") val externalLoginDetails: ExternalLoginDetails? = null,
    @JsonProperty("accepted_agreements") val acceptedAgreements: List<*>? = null,
    @JsonProperty("consent_types") val consentTypes: Any? = null
) : Serializable
