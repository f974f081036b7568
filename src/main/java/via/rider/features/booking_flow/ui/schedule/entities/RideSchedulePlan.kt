/*
 * Holds the list of timeslot method plans a ride schedule offers.
 */
package via.rider.features.booking_flow.ui.schedule.entities

data class RideSchedulePlan(
    val timeslotMethodPlans: List<TimeslotMethodPlan>
)
