/*
 * Selects whether a time slot shows as range, median or start.
 */
package via.rider.frontend.entity.ride.recurring


enum class TimeslotFormatType {
    RANGE,
    MEDIAN,
    START_TIME
}
