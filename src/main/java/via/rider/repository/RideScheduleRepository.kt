package via.rider.repository

import via.rider.components.timepicker.timeslots.RideSchedule

/** The schedule chosen for the ride being booked; kept in memory, none means book now. */
class RideScheduleRepository private constructor() {
    @Volatile
    var rideSchedule: RideSchedule? = null
        private set

    fun save(rideSchedule: RideSchedule?) {
        this.rideSchedule = rideSchedule
    }

    fun hasRideSchedule(): Boolean = rideSchedule != null

    fun clear() {
        rideSchedule = null
    }

    companion object {
        private val instance = RideScheduleRepository()

        @JvmStatic
        fun getInstance(): RideScheduleRepository = instance
    }
}
