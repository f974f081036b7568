/*
 * Measures the trip-details content before it is shown, sizes a draggable drawer from that height
 * (capped at half the screen), and provides the resulting drawer configuration to the real
 * content. The measured content comes from the trip route UI state of TripDetailsViewModel.
 * WithScope hosts the drawer content together with the alternative-lines bottom sheet and the
 * options dialog. When it leaves composition, it clears the dialog options and posts a
 * hidden-drawer event.
 */
package via.rider.features.trip_details.ui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import com.pelvevan.design_system.atom.DraggableDrawerDefaults
import com.pelvevan.design_system.atom.DraggableDrawerSettings
import com.pelvevan.design_system.atom.SpacingTokens
import com.pelvevan.design_system.helpers.MeasureContents
import com.pelvevan.design_system.AppTheme

import via.rider.ViaRiderApplication
import via.rider.activities.multileg.TripDetailsViewModel
import via.rider.eventbus.event.DrawerVisibilityEvent
import via.rider.features.alternative_lines.AlternativeLinesViewModel
import via.rider.features.alternative_lines.ui.AlternativeLinesBottomSheet
import via.rider.features.common.drawer.DrawerConfiguration
import via.rider.features.common.drawer.LocalDrawerConfiguration
import via.rider.features.common.viewmodel.RequestState
import via.rider.features.common.viewmodel.ViewState
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.viewmodel.ProposalViewModel

internal class DraggableRideDetailsDrawerScreen(
    onClosed: (() -> Unit)? = null,
) : TripDetailsDrawerScreen(onClosed = onClosed) {
    /**
     * A fixed value handed out by createScreenState, so every call returns the same asset.
     */
    private val drawerStyle: AnimationAsset = AnimationAsset.LoadingAnimation

    override fun createScreenState(): AnimationAsset = drawerStyle

    @Composable
    override fun MeasureHeightBeforeRender(
        onHeightCallback: (heightPx: Int) -> Unit,
        content: @Composable (() -> Unit),
    ) {
        // Scoped to the current LocalViewModelStoreOwner; checkNotNull throws
        // IllegalStateException with this message when no owner is provided.
        val viewModel =
            viewModel<TripDetailsViewModel>(
                viewModelStoreOwner =
                    checkNotNull(
                        LocalViewModelStoreOwner.current,
                    ) { "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner" },
            )
        val uiState =
            viewModel
                .tripRouteUiState
                .collectAsState()

        // Re-measures whenever uiState changes, because getContentToMeasure picks different
        // content for Success and for other states.
        MeasureContents(
            modifier = Modifier.fillMaxHeight(),
            content = uiState.value.getContentToMeasure(),
        ) {
            // Sums the measured heights of all entries; reduce throws on an empty collection, and
            // getContentToMeasure always supplies exactly one entry.
            val totalHeightPx = it.values.map { size -> size.height }.reduce { acc, i -> acc + i }
            // Measured content height, capped at half of the screen height
            val drawerHeightDp = min(
                (totalHeightPx / LocalDensity.current.density).dp,
                LocalConfiguration.current.screenHeightDp.dp / 2,
            )

            // Reports the extra drawer spacing plus the capped drawer height in pixels, each
            // converted and truncated to Int separately, so the total can be one or two pixels
            // under a single conversion.
            onHeightCallback(with(LocalDensity.current) { SpacingTokens.additionalDrawerHeight().toPx().toInt() } + with(LocalDensity.current) { drawerHeightDp.toPx().toInt() })

            // The second argument is passed positionally as 0.dp, and the drawer starts collapsed,
            // showing drawerHeightDp.
            val drawerConfig = DrawerConfiguration(
                takesAllHeight = true,
                0.dp,
                draggableDrawerSettings = DraggableDrawerSettings(
                    additionalVisibilityHeight = drawerHeightDp,
                    startWithCollapsedState = true,
                    draggableSignConfig = DraggableDrawerDefaults.draggableSignConfig(),
                ),
                drawerColor = AppTheme.colors.drawerBackground,
            )

            // Descendants that read LocalDrawerConfiguration inside content get this measured
            // configuration.
            CompositionLocalProvider(LocalDrawerConfiguration provides drawerConfig) {
                content()
            }
        }
    }

    @Composable
    override fun WithScope(content: @Composable (MutableInteractionSource) -> Unit) {
        val proposalViewModel = viewModel<ProposalViewModel>(viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) { "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner" })
        val alternativeViewLinesModel = viewModel<AlternativeLinesViewModel>(viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) { "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner" })

        // The content is composed first, so the alternative-lines sheet below is emitted after it.
        content(rememberInteractionSource())

        if (alternativeViewLinesModel.isAlternativeLinesSheetVisible().value) {
            AlternativeLinesBottomSheet(alternativeViewLinesModel.alternativeLinesSheetData())
        }

        val context = LocalContext.current
        val optionsSettings = proposalViewModel.dialogSettingsFlow().collectAsState()
        // Restarts on every new settings value; a null value opens nothing.
        LaunchedEffect(optionsSettings.value) {
            optionsSettings.value?.let { settings -> openOptionsDialog(context, proposalViewModel, settings) }
        }

        // Keyed on Unit, so this sets up once and its cleanup runs only when WithScope leaves
        // composition.
        DisposableEffect(Unit) {
            onDispose {
                // Resets the dialog settings to null, so the LaunchedEffect above has no pending
                // value to reopen.
                proposalViewModel.setDialogOptions(null)
                ViaRiderApplication.getInstance().eventBus.post(DrawerVisibilityEvent(false))
            }
        }
    }

    /**
     * Returns a single-entry map under the key "content", which MeasureContents measures.
     */
    private fun ViewState<TripRouteUIModel>.getContentToMeasure(): Map<String, @Composable () -> Unit> {
        val drawerContent: @Composable () -> Unit = if (this is ViewState.Success) {
            {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The receiver is cast back to Success to wrap its data in
                    // RequestState.Success. This measured copy is rendered with disableEffects =
                    // true.
                    TripDetailsLoadedStateComposable(tripRouteState = RequestState.Success((this@getContentToMeasure as ViewState.Success<TripRouteUIModel>).data), disableEffects = true)
                }
            }
        } else {
            // Any state other than Success is measured using the shared drawer content lambda.
            TripDetailsDrawerLambdas.drawerContentLambda
        }

        return mapOf("content" to drawerContent)
    }
}
