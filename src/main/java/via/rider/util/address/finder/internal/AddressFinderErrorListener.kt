package via.rider.util.address.finder.internal

/** Receives why an address lookup failed. */
fun interface AddressFinderErrorListener {
    fun onError(e: Throwable?)
}
