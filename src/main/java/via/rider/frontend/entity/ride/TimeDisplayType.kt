/*
 * Chooses whether pickup time shows as one estimate or a window.
 */
package via.rider.frontend.entity.ride


enum class TimeDisplayType {
    PICKUP_ETA,
    PICKUP_WINDOW
}
