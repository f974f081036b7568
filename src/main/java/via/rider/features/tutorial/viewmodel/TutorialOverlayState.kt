/*
 * Whether a tutorial step is on screen; only Visible carries a step, and Hidden always reports
 * null.
 */
package via.rider.features.tutorial.viewmodel

import via.rider.features.tutorial.model.TutorialStep

sealed class TutorialOverlayState {
    abstract val currentStep: TutorialStep?

    data class Visible(override val currentStep: TutorialStep) : TutorialOverlayState()

    data object Hidden : TutorialOverlayState() {
        override val currentStep: TutorialStep? = null
    }
}
