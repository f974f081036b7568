package via.rider.util

import java.util.Currency
import java.util.Locale

object GooglePayUtils {
    private const val DEFAULT_CURRENCY = "USD"

    /** The ISO 4217 code of [currency], given as a code ("eur") or a symbol ("€"); USD when it is neither. */
    @JvmStatic
    fun getCurrencyCode(currency: String?): String {
        val value = currency?.trim().orEmpty()
        if (value.isEmpty()) return DEFAULT_CURRENCY
        runCatching { return Currency.getInstance(value.uppercase(Locale.ROOT)).currencyCode }
        return Currency.getAvailableCurrencies().firstOrNull { it.getSymbol(Locale.getDefault()) == value || it.symbol == value }
            ?.currencyCode ?: DEFAULT_CURRENCY
    }
}
