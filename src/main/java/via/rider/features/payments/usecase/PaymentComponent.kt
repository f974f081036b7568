package via.rider.features.payments.usecase

import java.util.Currency
import java.util.Locale
import javax.inject.Inject

/** The currency the Google Pay setup sheet names: the device locale's, or USD where the locale has none. */
class PaymentComponent @Inject constructor() {
    fun getCurrencyCode(): String =
        runCatching { Currency.getInstance(Locale.getDefault()).currencyCode }.getOrDefault("USD")
}
