package via.rider.util.address.finder

/** Whether the address finder drops results of requests older than one it already delivered for the same field. */
class AddressFinderSettings(private val enabled: Boolean) {
    fun isEnabled(): Boolean = enabled
}
