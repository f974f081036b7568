/*
 * Shows a bottom-sheet dialog for editing the passengers and luggage of a future ride, driven by
 * the state flow of EditRideViewModel. Content collects the view model's flows into Compose state
 * and branches on the current EditRideState. Each branch draws the edit screen, a cancel
 * confirmation or a price-change confirmation, or closes the dialog. User actions go to the view
 * model, mostly with futureRideId, and the next state it emits picks the next branch.
 */
package via.rider.features.edit_ride_in_wfr

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import androidx.fragment.app.FragmentActivity
import androidx.hilt.navigation.compose.hiltViewModel
import com.pelvevan.design_system.AppTheme
import via.rider.common.custom_toaster.CustomToasterProvider
import via.rider.features.dialog.BaseDialog2
import via.rider.features.dialog.DialogManagerProvider
import via.rider.features.dialog.ModalBottomSheetDialog
import via.rider.features.edit_ride_in_wfr.EditRideState.CancelledState
import via.rider.features.edit_ride_in_wfr.EditRideState.ClosedState
import via.rider.features.edit_ride_in_wfr.EditRideState.DismissedState
import via.rider.features.edit_ride_in_wfr.EditRideState.Error
import via.rider.features.edit_ride_in_wfr.EditRideState.IdleState
import via.rider.features.edit_ride_in_wfr.EditRideState.LoadingState
import via.rider.features.edit_ride_in_wfr.EditRideState.SavedState
import via.rider.features.edit_ride_in_wfr.EditRideState.SubmittingState
import via.rider.features.edit_ride_in_wfr.EditRideState.SuccessState
import via.rider.features.edit_ride_in_wfr.ui.ConfirmCancelSection
import via.rider.features.edit_ride_in_wfr.ui.ConfirmPriceChangeScreen
import via.rider.features.edit_ride_in_wfr.ui.editPassengersAndLuggageScreen
import via.rider.features.passengers_and_luggage.ui.PassengersLuggageSection

/**
 * Dialog host for the edit-ride flow. futureRideId may be null and is passed unchanged to the view
 * model calls. onSuccess is optional and runs only on the cancelled path, through
 * onSuccessAndDismiss.
 */
class EditRideDialog(
    private val activity: FragmentActivity,
    private val futureRideId: Long?,
    private val onSuccess: (() -> Unit)?
) : BaseDialog2(activity, null) {

    /**
     * Used only by the Error branch to show the error dialog.
     */
    private val dialogManager = DialogManagerProvider
        .ACCESSOR
        .dialogManagerFor(context = activity)
    /**
     * Set on every run of Content. Reading it earlier, for example from the BackHandler before the
     * first composition, would throw because it is lateinit.
     */
    private lateinit var screenState: State<EditRideState>
    private val toaster = CustomToasterProvider.get(activity)
    /**
     * Assigned inside Content because hiltViewModel can only be called from a composable.
     */
    private lateinit var viewModel : EditRideViewModel
    @Composable
    override fun Content() {
        // Disposes the composition when the view leaves the window, which also ends the effects
        // started below.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        viewModel = hiltViewModel()
        screenState = viewModel.uiState.collectAsState()
        val passengers = viewModel.passengersFlow.collectAsState(initial = emptyList())
        val luggage = viewModel.luggageFlow.collectAsState(initial = emptyList())
        // Until the flow emits, this holds a pair of two empty lists, so the price-change screen
        // never receives null.
        val passengersAndLuggage =
            viewModel.selectedPassengersAndBaggageItems.collectAsState(initial = (emptyList<Nothing>() to emptyList<Nothing>()))
        val estimate = viewModel.estimate.collectAsState()
        lazyListState = rememberLazyListState()
        // Caps the sheet's height at the full screen height in dp.
        val screenHeightDp = LocalConfiguration.current.screenHeightDp
        // The cancel confirmation, shown in LoadingState, gets the secondary background. Every
        // other state uses the primary one.
        val sheetBackground =
            if (screenState.value == LoadingState) AppTheme.colors.secondaryBackground
            else
                AppTheme.colors.primaryBackground
        BackHandler {
            // Back presses are ignored while in one of these states
            val list = listOf(SavedState, SubmittingState, SuccessState)
            // Membership uses equality, so a state matching any entry in the list swallows the
            // back press.
            if (screenState.value !in list) viewModel.onBackClick(futureRideId)
        }
        // The Unit key makes initialization run once when Content enters composition, not on each
        // recomposition.
        LaunchedEffect(Unit) {
            viewModel.initialize(futureRideId)
        }
        // The dismiss callback is empty and dragging is off, so the sheet closes only through
        // dismissDialog or onSuccessAndDismiss.
        ModalBottomSheetDialog(
            dismiss = { },
            isVisible = true,
            draggableEnabled = false,
            content = {
                Column(
                    modifier = Modifier
                        .heightIn(max = screenHeightDp.dp)
                        .animateContentSize(animationSpec = tween(300, easing = LinearOutSlowInEasing)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    when (val state = screenState.value) {
                        is ClosedState, is SubmittingState -> {
                            // Both states share this screen. ClosedState allows edits, while
                            // SubmittingState shows loading and blocks changes until the view
                            // model emits its next state.
                            editPassengersAndLuggageScreen(
                                passengers = passengers.value,
                                luggage = luggage.value,
                                viewModel = viewModel,
                                canConfirm = viewModel.canConfirm.collectAsState(initial = false).value,
                                isLoading = screenState.value == SubmittingState,
                                enableChanging = screenState.value == ClosedState,
                                onBack = {
                                    viewModel.onBackClick(futureRideId)
                                },
                                onPassengersAndLuggageSelectedClick = {
                                    viewModel.onPassengersAndLuggageSelectedClick(futureRideId)
                                },
                            )
                        }

                        LoadingState -> {
                            // The first lambda keeps the ride. The trailing lambda cancels it.
                            ConfirmCancelSection(onCancelChange = {
                                viewModel.onKeepRideClick()
                            }) {
                                viewModel.onCancelRideClick()
                            }
                        }

                        is SavedState -> {
                            PassengersLuggageSection()
                        }

                        is Error -> {
                            // Runs during composition with the message carried by the Error state.
                            dialogManager.showErrorDialog(
                                customErrorMessage = state.errorMessage
                            )
                            // SideEffect runs only after the composition is applied, so the dialog
                            // closes after the error dialog has been requested.
                            SideEffect { dismissDialog() }
                        }

                        is CancelledState -> {
                            val cancelledToast = EditRideToasts.cancelledToast()
                            // Keyed on Unit, the toast is shown once when this branch enters
                            // composition and is not repeated on recomposition.
                            DisposableEffect(Unit) {
                                toaster.showCustomToast(content = cancelledToast)
                                onDispose { }
                            }
                            // Calls the success callback and then closes the dialog after the
                            // composition is applied.
                            SideEffect { onSuccessAndDismiss() }
                        }

                        IdleState -> {
                            // Closes the dialog without calling onSuccess.
                            SideEffect { dismissDialog() }
                        }

                        is DismissedState, is SuccessState -> {
                            // Nothing is drawn in these states until an estimate is present.
                            estimate.value?.let {
                                // DismissedState gives isSubmitting true, isAccepted false and
                                // isRetryEnabled true. SuccessState gives false, true and false.
                                // Retry sends the change again through onConfirmChangeClick.
                                ConfirmPriceChangeScreen(
                                    passengersAndLuggage = passengersAndLuggage.value,
                                    estimateData = it,
                                    isSubmitting = screenState.value != SuccessState,
                                    isAccepted = screenState.value == SuccessState,
                                    isRetryEnabled = screenState.value == DismissedState,
                                    onPrimaryAction = {
                                        viewModel.onBackClick(futureRideId)
                                    },
                                    onSecondaryAction = {
                                        viewModel.onCancelChangeClick()
                                    },
                                    onRetryLoad = {
                                        viewModel.onConfirmChangeClick(futureRideId)
                                    },

                                    )
                            }

                        }
                    }
                }
            },
            containerColor = sheetBackground,
            skipPartiallyExpanded = false
        )
    }

    private lateinit var lazyListState: LazyListState

    /**
     * Fixed tag that identifies this dialog to BaseDialog2.
     */
    override val dialogTag: String
        get() = "EditPassengersAndBaggageInWfrDialog"

    /**
     * Closes the dialog without calling the success callback. It is used for the error and idle
     * states.
     */
    private fun dismissDialog() {
        dismiss(activity = activity)
    }

    /**
     * Calls onSuccess first, if it is set, and then dismisses, so the callback runs while the
     * dialog is still attached.
     */
    private fun onSuccessAndDismiss() {
        onSuccess?.invoke()
        dismiss(activity = activity)

    }
}
