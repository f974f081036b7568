/*
 * Hosts a Compose trip-details screen inside a classic Android view, driven by three view models
 * taken from the surrounding ViewModelStoreOwner. Content chooses the header and body from the
 * trip-route request state. It overlays an alternative-lines bottom sheet when that view model's
 * visibility flag is set, and keeps a dialog manager configured from the proposal view model's
 * dialog settings. A host registers a close callback with setOnClosedListener, which the header's
 * back button invokes. When the composition is disposed, the proposal view model's counting is
 * stopped.
 */
package via.rider.activities.multileg

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.pelvevan.design_system.AppTheme
import via.rider.features.alternative_lines.AlternativeLinesViewModel
import via.rider.features.alternative_lines.ui.AlternativeLinesBottomSheet
import via.rider.features.common.viewmodel.RequestState
import via.rider.features.dialog.DialogManagerProvider
import via.rider.features.trip_details.ui.AnimationAsset
import via.rider.features.trip_details.ui.TripDetailsLoadedStateComposable
import via.rider.features.trip_details.ui.TripDetailsLoadingStateComposable
import via.rider.features.trip_details.ui.TripDetailsScreenHeader
import via.rider.viewmodel.ProposalViewModel

class SimpleTripDetailsComposableView(
    context: Context,
    attrs: AttributeSet?
) : AbstractComposeView(context, attrs) {

    /**
     * Null until setOnClosedListener runs. It is a plain field rather than Compose state, so
     * setting it after the first composition does not itself recompose the header's back action.
     */
    private var onClosedListener: (() -> Unit)? = null

    @Composable
    override fun Content() {
        // Disposing on window detach is what later triggers the onDispose block at the end of
        // Content.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)

        // All three view models come from this one owner, so they are the same instances that
        // anything else using that owner receives.
        val vmOwner = LocalViewModelStoreOwner.current
            ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")

        val alternativeLinesVm = viewModel<AlternativeLinesViewModel>(viewModelStoreOwner = vmOwner)
        val proposalVm = viewModel<ProposalViewModel>(viewModelStoreOwner = vmOwner)
        val tripDetailsVm = viewModel<TripDetailsViewModel>(viewModelStoreOwner = vmOwner)

        // Each new emission of tripRouteState recomposes the when block below.
        val uiState by tripDetailsVm.tripRouteState.collectAsState()

        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Binding s allows the smart cast to Success for reading s.data. Any state other
                // than Loading or Success, such as an error, leaves the column empty, without even
                // a header.
                when (val s = uiState) {
                    is RequestState.Loading -> {
                        TripDetailsScreenHeader(
                            modifier = Modifier.padding(vertical = AppTheme.dimensions.headerVerticalPadding),
                            onBackClick = onClosedListener,
                        )
                        // The reported height is ignored here.
                        TripDetailsLoadingStateComposable(
                            onHeightCallback = { },
                            loadingType = AnimationAsset.SkeletonWithHeader.instance.loadingType
                        )
                    }
                    is RequestState.Success -> {
                        // If the response has no header, every field is passed as null.
                        TripDetailsScreenHeader(
                            modifier = Modifier.padding(vertical = AppTheme.dimensions.headerVerticalPadding),
                            departure = s.data.header?.departureTime,
                            arrivalLabel = s.data.header?.arrivalTitle,
                            suffix = s.data.header?.arrivalTime,
                            duration = s.data.header?.durationText,
                            legs = s.data.header?.tripLegList,
                            onBackClick = onClosedListener,
                        )
                        TripDetailsLoadedStateComposable(s, source = "next_rides")
                    }
                    else -> {}
                }
            }

            // Declared after the Column in the same Box, so the sheet is drawn on top of the trip
            // details.
            if (alternativeLinesVm.sheetVisibleState.value) {
                AlternativeLinesBottomSheet(alternativeLinesVm.sheetItems)
            }

            val context = LocalContext.current
            // Resolved from the current context on every composition and handed to the proposal
            // view model inside the effect below.
            val dialogManager = DialogManagerProvider.dialogManagerFor(context)
            val optionsSnapshot by proposalVm.dialogSettingsFlow().collectAsState()
            // Re-run whenever the proposal options change
            LaunchedEffect(optionsSnapshot) {
                proposalVm.configureDialogManager(optionsSnapshot, dialogManager, context)
            }
        }

        // The Unit key registers this once for the composition's lifetime. Its cleanup runs only
        // on disposal, not on recomposition.
        DisposableEffect(Unit) {
            onDispose {
                proposalVm.stopCounting()
            }
        }
    }

    /**
     * Call before the view is first composed so the header receives a non-null back action.
     */
    fun setOnClosedListener(onClosed: () -> Unit) {
        onClosedListener = onClosed
    }
}
