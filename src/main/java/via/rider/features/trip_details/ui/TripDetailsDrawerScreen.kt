package via.rider.features.trip_details.ui

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.lifecycle.viewmodel.compose.viewModel
import via.rider.activities.multileg.TripDetailsViewModel
import via.rider.features.common.drawer.DrawerScreen
import via.rider.features.common.viewmodel.RequestState
import via.rider.features.common.viewmodel.ViewState
import via.rider.features.im_late.models.ImLateDataModel
import via.rider.features.im_late.ui.ImLateDrawer
import via.rider.features.im_late.viewmodel.ImLateViewModel
import via.rider.features.trip_details.model.TripRouteUIModel

/**
 * Base class for trip-details drawer screens.
 *
 * Observes TripDetailsViewModel and renders the screen matching the loading state of the trip details.
 * Manages [ImLateDrawer] as a floating modal, driven internally from this class.
 * Subclasses provide the [AnimationAsset] shown while the trip data is being fetched via [createScreenState].
 */
abstract class TripDetailsDrawerScreen(
    val openedByUser: Boolean = false,
    val onClosed: (() -> Unit)? = null
) : DrawerScreen.DrawerScreenBase() {
    private val screenState = AnimationAsset.LoadingAnimation

    @Composable
    override fun Content(
        onHeightCallback: (Int) -> Unit,
        onCoordinatesReady: (LayoutCoordinates) -> Unit,
        interactionSource: MutableInteractionSource
    ) {
        val tripDetailsViewModel = viewModel<TripDetailsViewModel>()
        val uiState = tripDetailsViewModel.tripRouteUiState.collectAsState()

        // The Crossfade targets only this coarse state type, so a fade runs when the kind of state
        // changes, not on each new route value.
        val stateType = getTripDetailsValue(uiState).getContentState()

        Crossfade(
            targetState = stateType,
            animationSpec = tween(durationMillis = 200),
            label = "TripDetailsCrossfade"
        ) { state ->
            when (state) {
                // createScreenState is called whenever the loading branch composes, so each
                // subclass picks its own loading animation.
                ContentStateType.Loading -> TripDetailsLoadingStateComposable(onHeightCallback = onHeightCallback, loadingType = createScreenState().loadingType)

                ContentStateType.Success -> {
                    // The Crossfade lambda receives only the state type, so the full value is read
                    // again here. The is-check smart-casts it to reach data. If the value is no
                    // longer Success, for example during a fade-out, this branch draws nothing.
                    getTripDetailsValue(uiState).let { value ->
                        if (value is ViewState.Success)
                            TripDetailsLoadedStateComposable(
                                tripRouteState = RequestState.Success(value.data),
                                source = if (openedByUser) {
                                    DRAWER_OPENED_BY_BANNER
                                } else {
                                    DRAWER_OPENED_BY_PROPOSAL
                                }
                            )
                    }
                }

                ContentStateType.Error -> {
                }
            }
        }
    }

    @Composable
    override fun FloatingModal() {
        val imLateViewModel = viewModel<ImLateViewModel>()
        val viewModel = viewModel<TripDetailsViewModel>()
        val imLateDataState = viewModel.imLateFlow.collectAsState()
        val isDrawerHidden = viewModel.loadingState.collectAsState()
        // The remember is keyed on both view models, so the same dismiss lambda is kept across
        // recompositions and is rebuilt only if either instance changes.
        val onDrawerDismissed =
            remember(viewModel,imLateViewModel) { { onDrawerDismissed(viewModel, imLateViewModel) } }

        if (getImLateValue(imLateDataState) != null && isImLateShown(isDrawerHidden)) {
            ImLateDrawer(
                onClosePopup = onDrawerDismissed,
                isCancelable = !openedByUser,
                model = getImLateValue(imLateDataState)!!
            )
        }
    }

    companion object {
        private const val DRAWER_OPENED_BY_BANNER = "banner"
        private const val DRAWER_OPENED_BY_PROPOSAL = "proposal"

        private fun getTripDetailsValue(uiState: State<ViewState<TripRouteUIModel>>): ViewState<TripRouteUIModel> {
            return uiState.value
        }

        private fun getImLateValue(imLateDataState: State<ImLateDataModel?>): ImLateDataModel? {
            return imLateDataState.value
        }

        private fun isImLateShown(isDrawerHidden: State<Boolean>): Boolean {
            return isDrawerHidden.value
        }

        /**
         * Clears the trip view model's loading state and then resets ImLateViewModel.
         */
        private fun onDrawerDismissed(
            viewModel: TripDetailsViewModel,
            imLateViewModel: ImLateViewModel
        ) {
            viewModel.clearLoadingState()
            imLateViewModel.resetState()
        }
    }

    /**
     * Called from the loading branch of Content to pick the animation asset's loadingType.
     */
    protected abstract fun createScreenState(): AnimationAsset
}
