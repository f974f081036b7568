/*
 * Models the states a booking flow screen can show: loading, failure, the titled steps for
 * schedule, ride details and passengers, a proposal search, and a single-step completion. Titled
 * steps carry a string resource title, and content steps add a progress value. The subtitle
 * defaults to null, and only the schedule step overrides it.
 */
package via.rider.features.booking_flow.entities

import androidx.annotation.StringRes
import hinwech.neumunster.R
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint
import via.rider.features.booking_flow.usecases.getSelectedTimeslot
import via.rider.features.passengers_and_luggage.model.PassengersAndLuggageSelection

 sealed class BookingStep{

    open val subtitle:String?
        get() = null

    abstract class TitledStep:BookingStep(){
        @get:StringRes
        abstract val titleRes:Int
    }

    sealed class StepContent:TitledStep(){
        abstract val progress: StepProgress
    }

    data class LoadingStep(override val titleRes: Int): TitledStep()

    data class FailureStep(
        val progress: StepProgress,
        override val titleRes: Int,
        val errorMessage:String
    ): TitledStep()

    data class BookingStepScheduleRide(
        override val progress: StepProgress,
        val bookingScheduleRide: BookingScheduleRide,
        override val titleRes: Int =  R.string.scheduler_header,
    ): StepContent(){
        /**
         * Shows the selected timeslot's label, or null when getSelectedTimeslot returns none.
         */
        override val subtitle: String?
            get() = bookingScheduleRide.getSelectedTimeslot()?.let { it.label(it) }
    }

    data class BookingStepRideDetails(
        override val progress: StepProgress,
        val rideDetails: BookingRideDetails,
        override val titleRes: Int = R.string.details_header,
    ): StepContent()

    data class BookingStepPassengers(
        override val progress: StepProgress,
        val passengersSelection: PassengersAndLuggageSelection,
        override val titleRes: Int = R.string.passengers_header,
    ): StepContent()


    /**
     * Each input is nullable, so this can be built when any of the three steps has no value.
     */
    data class ProposalSearchContent(
        val rideDetails: BookingRideDetails?,
        val passengers: PassengersAndLuggageSelection?,
        val scheduleRide: BookingScheduleRide?
    ): BookingStep()


    data class SingleStepCompleteContent(
        val singleStepEntryPoint: BookingFlowEntrypoint
    ): BookingStep()

}
