package via.rider.features.tutorial.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import via.rider.features.tutorial.model.TutorialId
import via.rider.features.tutorial.model.TutorialShape
import via.rider.features.tutorial.model.TutorialStep

/**
 * The tutorial shown over a screen: the parts of the screen report where they are drawn, a step is shown
 * until the rider taps it, and a tutorial the rider went through is not shown again.
 */
@HiltViewModel
class TutorialOverlayViewModel @Inject constructor(@ApplicationContext context: Context) : ViewModel() {
    private val preferences = context.getSharedPreferences("tutorials", Context.MODE_PRIVATE)
    private val shapes = mutableMapOf<Pair<TutorialId, TutorialComposableKey>, MutableStateFlow<TutorialShape?>>()
    private val state = MutableStateFlow<TutorialOverlayState>(TutorialOverlayState.Hidden)
    val uiState: StateFlow<TutorialOverlayState> = state

    /** Where the [key] part of the [tutorialId] screen is drawn; the part updates it as it moves. */
    fun getTutorialShape(tutorialId: TutorialId, key: TutorialComposableKey): MutableStateFlow<TutorialShape?> =
        shapes.getOrPut(tutorialId to key) { MutableStateFlow(null) }

    fun getComponentShape(tutorialId: TutorialId, key: TutorialComposableKey) = getTutorialShape(tutorialId, key)

    /** Shows [step] unless the rider already went through its tutorial. */
    fun showStep(step: TutorialStep) {
        if (!preferences.getBoolean(step.id.name, false)) state.value = TutorialOverlayState.Visible(step)
    }

    /** Whether a step of [tutorialId] is on screen now. */
    fun isTutorialShown(tutorialId: TutorialId): Boolean = state.value.currentStep?.id == tutorialId

    fun isTutorialActive(tutorialId: TutorialId): Boolean = isTutorialShown(tutorialId)

    fun tutorialState(tutorialId: TutorialId): Boolean = isTutorialShown(tutorialId)

    fun onStepDismissed(tutorialId: TutorialId) {
        preferences.edit().putBoolean(tutorialId.name, true).apply()
        if (isTutorialShown(tutorialId)) state.value = TutorialOverlayState.Hidden
    }
}
