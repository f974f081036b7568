/*
 * Normalizes phone numbers and finds countries from the bundled country list by ISO code or
 * dialling code. Every country lookup loads the list again and falls back to the configured
 * default country.
 */
package via.rider.util

import android.content.Context
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import via.rider.configurations.Country
import via.rider.managers.ConfigManager

object PhoneNumberUtils {
    /** Keeps the digits of [phoneNumber], with a leading "+". */
    @JvmStatic
    fun normalizePhoneNumber(phoneNumber: String?): String {
        // Every non-digit is dropped, including a typed "+": "(030) 123-45" becomes "+03012345". A
        // null or digit-less input gives "".
        val digits = phoneNumber.orEmpty().filter { it.isDigit() }
        return if (digits.isEmpty()) "" else "+$digits"
    }

    /** The number in E.164 form when it can be parsed, else normalized as typed. */
    @JvmStatic
    fun formatPhoneNumber(phoneNumber: String?): String {
        val normalized = normalizePhoneNumber(phoneNumber)
        val util = PhoneNumberUtil.getInstance()
        return try {
            // With a null region the parser needs a leading "+", which normalizing guarantees.
            // Unparsable input, including "", is returned in normalized form.
            util.format(util.parse(normalized, null), PhoneNumberUtil.PhoneNumberFormat.E164)
        } catch (e: NumberParseException) {
            normalized
        }
    }

    /**
     * A null list from the loader is treated as empty, so lookups then fall back to the default.
     */
    private fun countries(context: Context): List<Country> = CountryLoader.loadCountries(context).orEmpty()

    /**
     * The loaded entry with the configured ISO code, compared without case, is preferred. The
     * configured object is used only when the list has no such entry.
     */
    @JvmStatic
    fun getDefaultCountry(context: Context): Country =
        countries(context).firstOrNull { it.iso.equals(ConfigManager.LocationConfigs.getDefaultCountry().iso, true) }
            ?: ConfigManager.LocationConfigs.getDefaultCountry()

    @JvmStatic
    fun getCountryByIsoCode(context: Context, iso: String?): Country =
        countries(context).firstOrNull { it.iso.equals(iso, true) } ?: getDefaultCountry(context)

    @JvmStatic
    fun getCountryByIso(context: Context, iso: String?): Country = getCountryByIsoCode(context, iso)

    /** Looks the country up by its two-letter or three-letter ISO code. */
    @JvmStatic
    fun getCountry(context: Context, iso: String?): Country =
        countries(context).firstOrNull {
            // The ISO code is also compared with its three-letter form, so "DE" and "DEU" both
            // match. runCatching covers codes for which isO3Country throws.
            it.iso.equals(iso, true) || runCatching { java.util.Locale("", it.iso).isO3Country }.getOrNull().equals(iso, true)
        } ?: getDefaultCountry(context)

    @JvmStatic
    fun getCountryByPhoneCode(context: Context, phoneCode: String?): Country {
        // Only digits are compared, so "+49" matches a stored "49", but "0049" does not.
        val code = phoneCode.orEmpty().filter { it.isDigit() }
        return countries(context).firstOrNull { it.phoneCode.orEmpty().filter { c -> c.isDigit() } == code }
            ?: getDefaultCountry(context)
    }
}
