package via.rider.common.validators

import via.rider.configurations.Country

/** A country field is valid once a country with an ISO code is chosen. */
object CountryValidator {
    @JvmStatic
    fun validate(country: Country?): Boolean = !country?.iso.isNullOrBlank()
}
