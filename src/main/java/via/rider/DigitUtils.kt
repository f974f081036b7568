package via.rider

object DigitUtils {
    /** True when [text] is null or holds no digit, e.g. an empty or "free" fee. */
    @JvmStatic
    fun hasNoDigits(text: String?): Boolean = text?.none(Char::isDigit) ?: true
}
