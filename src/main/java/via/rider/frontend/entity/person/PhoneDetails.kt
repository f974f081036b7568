/*
 * Phone number details: ISO country code, number in E.164 form and country dialing code, all
 * optional.
 */
package via.rider.frontend.entity.person

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class PhoneDetails(
    @JsonProperty("iso_country_code") val isoCountryCode: String? = null,
    @JsonProperty("e164_format") val e164Format: String? = null,
    @JsonProperty("country_phone_code") val countryPhoneCode: String? = null
) : Serializable {
    /**
     * Upper-case alias for isoCountryCode, hidden from JSON.
     */
    @JsonIgnore
    fun getISOCountryCode(): String? = isoCountryCode
}
