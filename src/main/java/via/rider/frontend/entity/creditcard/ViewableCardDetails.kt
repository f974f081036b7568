/*
 * Readable card fields, all optional, with the card type stored as its raw integer.
 */
package via.rider.frontend.entity.creditcard

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.card.CreditCardType
import via.rider.frontend.entity.person.PersonName

data class ViewableCardDetails(
    @JsonProperty("name") val name: PersonName? = null,
    @JsonProperty("billing_zip") val billingZip: String? = null,
    @JsonProperty("credit_card_type") val creditCardTypeValue: Int? = null,
    @JsonProperty("id") val id: Long? = null,
    @JsonProperty("is_default") val isDefault: Boolean = false,
    @JsonProperty("last_four_digits") val lastFourDigits: String? = null,
    @JsonProperty("cc_name") val ccName: String? = null,
    @JsonProperty("is_corporate_only") val isCorporateOnly: Boolean = false,
    @JsonProperty("acquisition_source") val acquisitionSource: String? = null,
    @JsonProperty("expiration_date") val expirationDate: String? = null
) : Serializable {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it. It stays false
     * unless Jackson sets it from is_commuter_benefit.
     */
    @JsonProperty("is_commuter_benefit")
    var isCommuterBenefit: Boolean = false

    /**
     * Converted through CreditCardType.forValue on every read and kept out of JSON, so only
     * credit_card_type is written.
     */
    @get:JsonIgnore
    val creditCardType: CreditCardType?
        get() = CreditCardType.forValue(creditCardTypeValue)

    /**
     * Hidden from JSON so this extra accessor adds no second key for the card name.
     */
    @JsonIgnore
    fun getCCName(): String? = ccName
}
