package via.rider.features.common.extension

/** Joins [text] onto [base] with ", ", skipping whichever of the two is blank. */
fun appendWithSeparator(base: String, text: String?): String = base.appendWithSeparator(text.orEmpty(), ", ")

/** Joins [text] onto this string with [separator] between them, skipping whichever of the two is blank. */
fun String.appendWithSeparator(text: String, separator: String): String = when {
    text.isBlank() -> this
    isBlank() -> text
    else -> this + separator + text
}

/** Like [appendWithSeparator], taking a text that may be missing. */
fun String.joinWithSeparator(text: String?, separator: String): String = appendWithSeparator(text.orEmpty(), separator)
