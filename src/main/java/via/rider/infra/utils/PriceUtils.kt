package via.rider.infra.utils

/** A price in cents as a decimal amount, e.g. 1250 gives "12.5"; null stays null. */
fun Int?.toPriceString(): String? = this?.let { (it / 100.0).toString() }
