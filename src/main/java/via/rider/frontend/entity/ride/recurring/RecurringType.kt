/*
 * Lists the series types; isSingleRide treats OT as a single ride.
 */
package via.rider.frontend.entity.ride.recurring


enum class RecurringType {
    OT,
    D,
    W,
    CD
}
