/*
 * Turns whichever map view model is currently selected into the flows the map screen draws from:
 * its map elements, its zoom state and the zoom button to show. Each flow switches with
 * flatMapLatest, so when the selected view model changes, collection of the old one's flow is
 * cancelled and the new one's begins. A view model that is not a ZoomControlsViewModel falls back
 * to the shared zoom button view model and a no-zoom state.
 */
package via.rider.viewmodel

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import via.rider.activities.RiderActivity
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.zoom_button.LegacyTripDetailsZoomButtonViewModel
import via.rider.features.zoom_button.model.HiddenZoomButtonUIModel
import via.rider.features.zoom_button.model.VisibleZoomButtonUIModel
import via.rider.features.zoom_button.model.ZoomButtonModel
import via.rider.features.zoom_button.model.ZoomState
import via.rider.infra.logging.ViaLogger
import via.rider.statemachine.TripStateMachine

/**
 * This is a layer on top of [MainFlowViewModelAdapter].
 */
class MainFlowMapAdapter(
    private val activity: RiderActivity,
    private val mainFlowViewModelAdapter: MainFlowViewModelAdapter,
    private val zoomButtonViewModel: LegacyTripDetailsZoomButtonViewModel
) {

    private val logger = ViaLogger.getLogger(MainFlowMapAdapter::class.java)

    /**
     * Shared as a StateFlow in the activity's lifecycle scope: upstream collection starts with the
     * first subscriber and stops when the last one leaves. It starts as null, and a null current
     * view model also yields null.
     */
    val mapElements: Flow<MapElementsModelsContainer?> = mainFlowViewModelAdapter.currentViewModel.flatMapLatest { viewModel ->
        (viewModel?.observeMapState() ?: flowOf(null))
            .onEach {
                // Only the class names of markers, paths and arcs are logged, with their counts. A
                // null container logs three empty lists.
                val markers = it?.markers?.map { marker -> marker::class.simpleName } ?: listOf()
                val paths = it?.paths?.map { path -> path::class.simpleName  } ?: listOf()
                val arcs = it?.arcs?.map { arc -> arc::class.simpleName } ?: listOf()

                logger.debug(
                    """map elements selected:
                            |viewmodel: $viewModel
                            |${markers.size} markers: $markers
                            |${paths.size} polylines: $paths
                            |${arcs.size} arcs: $arcs
                            |""".trimMargin()
                )

            }
    }.stateIn(
        scope = activity.lifecycleScope,
        started = SharingStarted.WhileSubscribed(),
        initialValue = null
    )

    /**
     * Lazy, so the flow is built once on first use, either here or from nextZoomButtonUIModel.
     * Each state is forwarded to the zoom button view model only while something collects this
     * flow.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val zoomState: Flow<ZoomState> by lazy {
        mainFlowViewModelAdapter.currentViewModel.flatMapLatest {
            (it as? ZoomControlsViewModel)?.zoomState ?: flowOf(ZoomState.NoZoomState)
        }.onEach {
            zoomButtonViewModel.onZoomStateChanged(it)
        }
    }

    /**
     * A view model with its own zoom buttons supplies them directly. Otherwise the shared button's
     * UI state is combined with zoomState, so the button is hidden whenever the state is
     * NoZoomState. Collecting this fallback path also drives onZoomStateChanged.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val nextZoomButtonUIModel = mainFlowViewModelAdapter.currentViewModel.flatMapLatest { viewModel ->
        (viewModel as? ZoomControlsViewModel)
            ?.observeZoomButtons()
            ?: combine(
                zoomButtonViewModel.uiState,
                zoomState
            ) { uiState, state ->
                uiState.toZoomButtonModel(state)
            }
    }

    /**
     * Resolves the view model anew from the drawer's current screen and the state machine's
     * current state, so the result does not depend on the background collector having emitted yet.
     * Returns null when that view model has no zoom controls.
     */
    fun bindZoomModel(activity: RiderActivity, model: VisibleZoomButtonUIModel<*>) =
        (mainFlowViewModelAdapter.resolveViewModel(
            mainFlowViewModelAdapter.drawerRouter.drawerScreenFlow.value,
            TripStateMachine.instance.state
        ) as? ZoomControlsViewModel)?.bindZoomModel(activity, model)
}

/**
 * The zoom button to show for this model while the map is in [zoomState]: when the current view
 * model has nothing to zoom on, the button is hidden.
 */
internal fun ZoomButtonModel.toZoomButtonModel(zoomState: ZoomState): ZoomButtonModel =
    if (zoomState is ZoomState.NoZoomState) HiddenZoomButtonUIModel else this
