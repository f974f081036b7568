/*
 * Builds the schedule chip for the proposal screen from the current booking schedule state.
 * createProposal reads the delegate's bookingScheduleRide and its selected timeslot. When either
 * is missing it returns an unselected chip, whose text and enabled flag come from the timeslot
 * repository and the feature toggles. Otherwise it returns a selected chip labelled from the
 * timeslot's own label text and the selected plan option's timeslot method.
 */
package via.rider.features.proposal.mapper

import android.content.res.Resources
import hinwech.neumunster.R
import via.rider.features.booking_flow.usecases.BookingScheduleRideSelectViewModelDelegate
import via.rider.features.booking_flow.usecases.getSelectedPlanOption
import via.rider.features.booking_flow.usecases.getSelectedTimeslot
import via.rider.features.proposal.model.ProposalSchedule
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.PreschedulingTimeslotsRepository

class ScheduleProposalMapper(
    private val resources: Resources,
    private val featureToggles: LocalFeatureToggleRepository,
    private val preschedulingTimeslotsRepository: PreschedulingTimeslotsRepository,
    private val bookingScheduleRideSelectViewModelDelegate: BookingScheduleRideSelectViewModelDelegate,
) {

    fun createProposal(): ProposalSchedule {
        val bookingScheduleData = bookingScheduleRideSelectViewModelDelegate.bookingScheduleRide
        val selectedTimeslot = bookingScheduleData?.getSelectedTimeslot()
        if (bookingScheduleData == null || selectedTimeslot == null) {
            return nowOrScheduleProposal()
        }

        // label is a function that is invoked with the timeslot itself. Its text serves both
        // inside the chip label and as compactText.
        val scheduleTimeTxt = selectedTimeslot.label.invoke(selectedTimeslot)
        val label = getChipLabel(
            timeslotMethod = bookingScheduleData.getSelectedPlanOption().timeslotMethodName,
            time = scheduleTimeTxt,
            isNow = selectedTimeslot.isNow
        )
        return ProposalSchedule(
            text = label,
            isSchedulingEnabled = true,
            isScheduledForNow = selectedTimeslot.isNow,
            isSelected = true,
            compactText = scheduleTimeTxt
        )
    }

    private fun nowOrScheduleProposal(): ProposalSchedule {
        return ProposalSchedule(
            text = if (preschedulingTimeslotsRepository.containsTodayNowBookingType() || preschedulingTimeslotsRepository.containsImmediateBookingType()) {
                resources.getString(R.string.scheduler_now)
            } else {
                resources.getString(R.string.proposal_schedule_btn)
            },
            isSchedulingEnabled = isPrescheduleAllowed(),
            isScheduledForNow = true,
            isSelected = false
        )
    }

    /**
     * With the prescheduling toggle off this is always false. With on-demand booking blocked, the
     * repository must also report a today-now-and-schedule booking type.
     */
    private fun isPrescheduleAllowed(): Boolean {
        if (!featureToggles.allowPreschedulingRides()) return false
        return !featureToggles.shouldBlockOnDemandBooking() ||
                preschedulingTimeslotsRepository.containsTodayNowAndScheduleBookingType()
    }

    private fun getChipLabel(timeslotMethod: String?, time: String?, isNow: Boolean): String {
        // isNow wins over the method. "arrival" gets the arrival text, while "departure", null or
        // any other value gets the depart text. Example: method "arrival" with isNow false gives
        // the arrival chip with the time.
        return when {
            isNow -> resources.getString(R.string.scheduler_now)
            timeslotMethod == "departure" ->
                resources.getString(R.string.proposalChipDepartTime, time)
            timeslotMethod == "arrival" ->
                resources.getString(R.string.proposalChipArrivalTime, time)
            else -> resources.getString(R.string.proposalChipDepartTime, time)
        }
    }
}
