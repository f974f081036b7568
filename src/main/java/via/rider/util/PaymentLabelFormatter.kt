package via.rider.util

object PaymentLabelFormatter {
    private const val CARD_DIGITS = 4

    /** A payment label short enough for the toolbar: a card label ("Visa •••• 4242") becomes its last four digits. */
    @JvmStatic
    fun toShortLabel(label: String?): String? {
        if (label.isNullOrBlank()) return label
        val digits = label.takeLastWhile(Char::isDigit)
        return if (digits.length >= CARD_DIGITS) digits.takeLast(CARD_DIGITS) else label
    }
}
