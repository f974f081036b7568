/*
 * Kinds of ride address: only PICKUP is an origin, DROPOFF and PRESCHEDULED_DROPOFF are
 * destinations, and FAVORITE is neither.
 */
package via.rider.model

enum class AddressType {
    PICKUP,
    DROPOFF,
    PRESCHEDULED_DROPOFF,
    FAVORITE;

    fun isOrigin(): Boolean = this == PICKUP

    fun isOriginType(): Boolean = isOrigin()

    fun isDestination(): Boolean = this == DROPOFF || this == PRESCHEDULED_DROPOFF

    fun isDestinationType(): Boolean = isDestination()
}
