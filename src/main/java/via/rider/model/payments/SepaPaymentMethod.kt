/*
 * Holds a SEPA account for Jackson JSON and Java serialization; each field is written under the
 * name in its @JsonProperty.
 */
package via.rider.model.payments

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** A SEPA direct-debit account with its owner's billing address. */
class SepaPaymentMethod(
    iban: String,
    @JsonProperty("ownerName") val ownerName: String,
    @JsonProperty("email") val email: String,
    street: String,
    apartment: String,
    @JsonProperty("city") val city: String,
    @JsonProperty("country") val country: String?,
    postalCode: String
) : Serializable {
    /**
     * Four constructor arguments are stored under other names: iban as ibanNumber, street as
     * addressLine1, apartment as addressLine2 and postalCode as postal.
     */
    @JsonProperty("ibanNumber") val ibanNumber: String = iban
    @JsonProperty("addressLine1") val addressLine1: String = street
    @JsonProperty("addressLine2") val addressLine2: String = apartment
    @JsonProperty("postal") val postal: String = postalCode
}
