package via.rider.features.payments.usecase

import java.util.Locale
import javax.inject.Inject

/**
 * Payment settings that code outside injection reaches through [PaymentUseCaseEntryPoint], such as
 * the country the Google Pay merchant is set up for.
 */
class PaymentUseCase @Inject constructor() {
    /** The device locale's ISO 3166 country code, upper case; "US" when the locale names no country. */
    fun getMerchantCountryCode(): String =
        Locale.getDefault().country.takeIf { it.length == 2 }?.uppercase(Locale.ROOT) ?: DEFAULT_COUNTRY_CODE

    private companion object {
        const val DEFAULT_COUNTRY_CODE = "US"
    }
}
