/*
 * Two kinds of manual selection whitelist: pickup and dropoff.
 */
package via.rider.frontend.entity.location


enum class ManualSelectionWhitelistType {
    PICKUP,
    DROPOFF
}
