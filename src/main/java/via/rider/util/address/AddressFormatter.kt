package via.rider.util.address

/** One address line for display: whitespace collapsed, empty comma-separated parts dropped. */
object AddressFormatter {
    @JvmStatic
    fun format(address: String?): String =
        address.orEmpty().split(",").map { it.trim().replace(Regex("\\s+"), " ") }.filter { it.isNotEmpty() }.joinToString(", ")
}
