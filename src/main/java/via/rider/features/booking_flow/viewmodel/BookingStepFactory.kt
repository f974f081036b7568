package via.rider.features.booking_flow.viewmodel

import via.rider.features.booking_flow.entities.StepProgress

object BookingStepFactory {
    /**
     * Progress shown when the steps are not known, e.g. when they failed to load.
     */
    fun defaultStepProgress(): StepProgress = StepProgress(0, 1)
}
