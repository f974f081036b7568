/*
 * Supplies the trip details drawer with two composable lambdas, one for the drawer body and one
 * for the sheet header. The body shows a loading state, while the header reads the drawer's tap
 * handler and swipe position from DrawerLocals and gets TripDetailsViewModel from the current
 * ViewModelStoreOwner. The header then crossfades on the route state's content type and draws the
 * header only on Success.
 */
package via.rider.features.trip_details.ui

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.pelvevan.design_system.atom.ExpandedType
import hinwech.neumunster.R
import via.rider.activities.multileg.TripDetailsViewModel
import via.rider.features.common.drawer.DrawerLocals
import via.rider.features.common.viewmodel.ViewState
import via.rider.features.trip_details.model.TripRouteUIModel

@Suppress("FunctionName")
internal object TripDetailsDrawerLambdas {

    val sheetContentLambda: @Composable () -> Unit = {
        TripDetailsSheetContent()
    }

    val drawerContentLambda: @Composable () -> Unit = {
        TripDetailsDrawerContent()
    }

    @Suppress("FunctionName")
    @Composable
    private fun TripDetailsDrawerContent() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The Int callback is given a no-op, so whatever value the loading state reports
            // through it is discarded.
            TripDetailsLoadingStateComposable({ _: Int -> })
        }
    }

    @Composable
    private fun TripDetailsSheetContent() {
        val drawerLocals = DrawerLocals.localDrawerState().current
        // Both values are null when DrawerLocals carries no draggable settings or no swipeable
        // state; a null onTap is passed to the header unchanged.
        val onTripDetailsTap = drawerLocals.draggableDrawerSettings?.onTap
        val drawerExpandedState = drawerLocals.swipeableState?.currentValue
        // A null or unlisted drawer state yields a null TalkBack description.
        val drawerStateDescription = when (drawerExpandedState) {
            ExpandedType.Expanded -> stringResource(R.string.talkback_trip_details_expanded)
            ExpandedType.Half -> stringResource(R.string.talkback_trip_details_half_height)
            ExpandedType.Collapsed -> stringResource(R.string.talkback_trip_details_collapsed)
            else -> null
        }
        // checkNotNull throws IllegalStateException with this message when no owner is provided,
        // so the view model always comes from the nearest composition owner.
        val viewModel: TripDetailsViewModel = viewModel(
            viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
                "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
            }
        )
        // collectAsState recomposes this content on each new emission of tripRouteUiState.
        val uiState = viewModel.tripRouteUiState.collectAsState()
        // Crossfade between loading and loaded content to smooth out transitions between the two
        // states
        Crossfade(
            targetState = uiState.value.getContentStateType(),
            animationSpec = tween(durationMillis = 200),
            label = "TripDetailsCrossfade"
        ) { state ->
            when (state) {
                // Nothing is shown while loading
                ContentStateType.Loading -> {
                }

                ContentStateType.Success -> {
                    // This reads the live uiState rather than the crossfade's state, so if the
                    // state has already left Success while this content fades out, the safe cast
                    // gives null and the header receives a null route.
                    val routes =
                        (uiState.value as? ViewState.Success<TripRouteUIModel>)?.unwrapped()
                    ShowTripDetailsHeader(
                        route = routes,
                        onTripDetailsTap = onTripDetailsTap,
                        drawerStateDescription = drawerStateDescription
                    )
                }

                // Nothing is shown on error
                ContentStateType.Error -> {
                }
            }
        }
    }
}
