/*
 * Tracks an ordered list of booking-flow steps, the current step, the visited steps in the order
 * they were marked, and an optional focused visited step. setSteps resets everything. selectStep
 * moves the current step only to a listed, reachable step and drops the focus, while
 * focusVisitedStep points at a visited step without changing the current one. getNextStep and
 * getPreviousStep walk the step list around the current step, but once a focus is set,
 * getPreviousStep and getNextVisitedStep walk the visited set instead. getProgressPercent and
 * getStepLabel turn a step's position into display values.
 */
package via.rider.components.tracking

import hinwech.neumunster.R
import via.rider.ViaRiderApplication
import kotlin.math.roundToInt

abstract class BookingFlowStepState {
    /**
     * Null until setSteps or addStep runs; every getter treats null as no steps.
     */
    private var stepList: MutableList<String>? = null
    /**
     * A LinkedHashSet keeps the marking order, which getDoneStep and the visited navigation rely
     * on.
     */
    private var visitedSteps: MutableSet<String>? = null
    private var currentStep: String? = null
    private var focusedStep: String? = null
    /**
     * While true, any listed step can be selected; while false, only the current step counts as
     * available.
     */
    private var allStepsUnlocked: Boolean = true
    private var trackingEnabled = false
    
    fun setSteps(stepsList: List<String>) {
        // Tracking is switched off as part of the reset and stays off until
        // setTrackingEnabled(true) is called.
        this.trackingEnabled = false
        // Copied, so later changes to the caller's stepsList don't alter the flow.
        this.stepList = ArrayList<String>(stepsList)
        this.visitedSteps = LinkedHashSet<String>()
        this.allStepsUnlocked = true
        this.currentStep = null
        this.focusedStep = null
    }
    
    fun removeVisited(step: String) {
        if (visitedSteps != null) {
            if (visitedSteps!!.contains(step)) {
                visitedSteps!!.remove(step)
            }
        }
    }
    
    /** Appends a step the flow needs besides those set, once. */
    fun addStep(step: String) {
        val steps = stepList ?: ArrayList<String>().also { stepList = it }
        if (!steps.contains(step)) {
            steps.add(step)
        }
    }

    fun removeStep(step: String) {
        if (stepList != null) {
            if (stepList!!.contains(step)) {
                // Only the first occurrence is removed; currentStep is left as it is even if it
                // was this step.
                stepList!!.removeAt(stepList!!.indexOf(step))
            }
        }
    }
    
    fun setStepsUnlocked(unlocked: Boolean) {
        this.allStepsUnlocked = unlocked
    }
    
    fun markVisited(step: String) {
        if (visitedSteps == null) {
            visitedSteps = LinkedHashSet<String>()
        }
        
        // Marking a step again does not move it to the end, so getDoneStep keeps returning
        // whichever step was newly added last.
        if (visitedSteps != null && !visitedSteps!!.contains(step)) {
            visitedSteps!!.add(step)
        }
    }
    
    private fun isReachable(step: String): Boolean {
        return this.allStepsUnlocked || step == currentStep
    }
    
    private val visitedCount: Int
        get() = if (visitedSteps != null) visitedSteps!!.size else 0
    
    private fun isVisited(step: String): Boolean {
        return if (visitedSteps != null) visitedSteps!!.contains(step) else false
    }
    
    fun isStepAvailable(step: String): Boolean {
        return isReachable(step) && stepList != null && stepList!!.contains(step)
    }
    
    fun focusVisitedStep(step: String): Boolean {
        if (isVisited(step)) {
            focusedStep = step
            return true
        }
        return false
    }
    
    fun selectStep(step: String): Boolean {
        if (isStepAvailable(step)) {
            currentStep = step
            focusedStep = null
            return true
        }
        return false
    }
    
    fun getCurrentStep(): String? {
        return currentStep
    }
    
    fun getFocusedStep(): String? {
        return focusedStep
    }
    
    fun getNextStep(): String? {
        if (stepList != null) {
            // indexOf gives -1 for a null or unlisted current step, so the first step is returned.
            // For example, with steps A, B, C, a current step of B gives C, while C gives index 3
            // and so null.
            val nextStepIndex = stepList!!.indexOf(currentStep) + 1
            return if (nextStepIndex < getStepCount()) stepList!!.get(nextStepIndex) else null
        }
        return null
    }
    
    /** The step last marked visited (done), or null while none is. */
    fun getDoneStep(): String? {
        return visitedSteps?.lastOrNull()
    }

    fun getNextVisitedStep(): String? {
        if (visitedSteps != null) {
            // With no focus, indexOf gives -1, so the index is 0 and the first visited step comes
            // back.
            val nextStepIndex = visitedSteps!!.indexOf(focusedStep) + 1
            return if (nextStepIndex < this.visitedCount) visitedSteps!!.elementAt(nextStepIndex) else null
        }
        return null
    }
    
    fun getPreviousStep(): String? {
        if (focusedStep.isNullOrEmpty()) {
            if (stepList != null) {
                // For the first step, or an unlisted current step, the index is negative and the
                // result is null.
                val previousStepIndex = stepList!!.indexOf(currentStep) - 1
                return if (previousStepIndex >= 0) stepList!!.get(previousStepIndex) else null
            }
        } else {
            if (visitedSteps != null) {
                val previousVisitedStepIndex = visitedSteps!!.indexOf(focusedStep) - 1
                // If the focused step is the first visited one, or is no longer in the set, this
                // falls back to the current step.
                return if (previousVisitedStepIndex >= 0) visitedSteps!!.elementAt(previousVisitedStepIndex) else currentStep
            }
        }
        return null
    }
    
    fun getProgressPercent(): Int {
        val stepCount = this.getStepCount()
        
        if (stepCount > 1 && currentStep != null && stepList != null) {
            val currentStepIndex = stepList!!.indexOf(currentStep!!)
            if (currentStepIndex >= 0) {
                // Position is one-based: 4 steps with the current step at index 1 gives 2 / 4 *
                // 100 = 50, and 3 steps at index 0 gives 33.33, rounded to 33.
                return ((currentStepIndex + 1).toDouble() / stepCount * 100).roundToInt()
            }
        }
        // A single step, no current step or an unlisted one all report a full bar.
        return 100
    }
    
    fun getStepLabel(step: String): String? {
        val stepCount = this.getStepCount()
        if (stepCount > 1 && stepList != null) {
            val currentStepIndex = stepList!!.indexOf(step)
            if (currentStepIndex >= 0) {
                // Built from the position, the localized R.string.of text and the step count. For
                // example, index 1 of 4 steps gives "2", that text and "4".
                return (currentStepIndex + 1).toString() + " " + ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.of) + " " + stepCount
            }
        }
        return null
    }
    
    fun getStepCount(): Int {
        return if (stepList != null) stepList!!.size else 0
    }
    
    fun indexOfStep(step: String): Int? {
        // Null means no step list is set, while -1 means the list lacks the step; callers have to
        // tell these apart.
        return if (stepList != null) stepList!!.indexOf(step) else null
    }

    fun isTrackingEnabled(): Boolean {
        return trackingEnabled
    }

    fun setTrackingEnabled(trackingEnabled: Boolean) {
        this.trackingEnabled = trackingEnabled
    }
}
