/*
 * Tells the ride's origin marker apart from its destination marker.
 */
package via.rider.model

enum class MarkerType {
    ORIGIN_MARKER,
    DESTINATION_MARKER,
}
