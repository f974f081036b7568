package via.rider

/**
 * True for null, empty, and digit-free strings. For example, "a1" gives false.
 */
val String?.hasNoDigits: Boolean
    get() = this?.any { it.isDigit() }?.not() != false
