package via.rider.components.tracking

/** The one step state of the booking flow being tracked (steps, visited steps, current and focused step). */
object TrackingRegistry : BookingFlowStepState() {
    @JvmStatic
    fun getInstance(): TrackingRegistry = this

    val tracker: TrackingRegistry
        get() = this

    /** True while the rider looks back at a visited step rather than at the current one. */
    fun isNavigatingBack(): Boolean = getFocusedStep() != null

    /** The current step's position counted from 1, or 0 before a step is selected. */
    fun getCurrentStepNumber(): Int = getCurrentStep()?.let { (indexOfStep(it) ?: -1) + 1 } ?: 0
}
