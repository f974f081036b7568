/*
 * Holds screen state for entering a SEPA payment method. Each piece of state is kept in a private
 * MutableStateFlow and exposed read-only as a StateFlow. The country list is loaded once at
 * construction. onIbanChanged looks at the first two characters of the IBAN. When they match a
 * listed code and a loaded country with that ISO code, it selects that country and marks the IBAN
 * valid. The result callback and the partner legal name are only stored and returned here.
 */
package via.rider.features.payments.sepa.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import via.rider.configurations.Country
import via.rider.model.payments.SepaPaymentMethod
import via.rider.repository.LocalRiderConfigurationRepository
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint
import via.rider.util.CountryLoader
import java.util.Locale

class SepaViewModel(application: Application) : AndroidViewModel(application) {
    private val configurationRepository: LocalRiderConfigurationRepository =
        LocalRiderConfigurationRepositoryEntrypoint.get()

    /**
     * Compared with the uppercased IBAN prefix. A code that has no matching loaded country is
     * ignored.
     */
    private val sepaCountryCodes = listOf(
        "AD",
        "PF",
        "TF",
        "GI",
        "GB",
        "GG",
        "VA",
        "IM",
        "JE",
        "MC",
        "NC",
        "BL",
        "PM",
        "SM",
        "CH",
        "WF",
    )

    /**
     * A null load result becomes an empty list, and then no prefix ever selects a country.
     */
    private val countries: List<Country> = CountryLoader.loadCountries(application).orEmpty()
    private val selectedCountry = MutableStateFlow<Country?>(null)
    fun getSelectedCountry(): StateFlow<Country?> = selectedCountry

    private var onResult: ((SepaPaymentMethod) -> Unit)? = null

    fun getOnResult(): ((SepaPaymentMethod) -> Unit)? = onResult

    fun getPartnerLegalName(): String = configurationRepository.partnerLegalPaymentName.orEmpty()

    fun setOnResult(callback: ((SepaPaymentMethod) -> Unit)?) {
        onResult = callback
    }

    private val isVisibleFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isVisible: StateFlow<Boolean> = isVisibleFlow

    fun setVisible(isVisible: Boolean) {
        isVisibleFlow.value = isVisible
    }

    fun selectCountry(country: Country) {
        selectedCountry.value = country
    }

    private val isIbanValidFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isIbanValid: StateFlow<Boolean> = isIbanValidFlow

    // Selects the country matching the IBAN prefix once, when the prefix is one of the listed codes.
    fun onIbanChanged(iban: String) {
        // Clearing the text below two characters resets validity, which is the only way a later
        // prefix can select again.
        if (iban.length < 2) {
            isIbanValidFlow.value = false
            return
        }

        val countryCode = iban.substring(0, 2).uppercase(Locale.getDefault())

        // Once the flag is true, later edits never reselect. For example, "ch12" selects CH, and
        // typing "gb…" afterwards keeps CH.
        if (sepaCountryCodes.contains(
                countryCode,
            ) && !isIbanValidFlow.value
        ) {
            val country = countries.firstOrNull { it.iso == countryCode }
            country?.let {
                selectCountry(it)
                isIbanValidFlow.value = true
            }
        }
    }
}
