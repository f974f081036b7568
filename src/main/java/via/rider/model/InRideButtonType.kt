/*
 * In-ride button kinds: current car location and car drop-off.
 */
package via.rider.model

enum class InRideButtonType {
    CURRENT_CAR_LOCATION,
    CAR_DROPOFF,
}
