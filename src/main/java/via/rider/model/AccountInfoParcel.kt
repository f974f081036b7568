package via.rider.model

import java.io.Serializable
import via.rider.frontend.entity.payment.BillingType

/** The sign-up form's details, with the billing texts and settings the server's account check returned. */
data class AccountInfoParcel(
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val cellPhone: String?,
    val password: String?,
    val aboveCreditCardText: String?,
    val belowCreditCardText: String?,
    val braintreePublicKey: String?,
    val billingType: BillingType?
) : Serializable
