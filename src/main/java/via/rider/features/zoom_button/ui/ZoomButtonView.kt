/*
 * Renders a Compose floating action button that reflects the zoom model emitted by a
 * MainFlowMapAdapter and reacts to taps on it. The adapter must be supplied through
 * setMainFlowViewModelAdapter before the view composes, because Content reads it to collect the
 * model stream. Each emitted model triggers recomposition: hidden models draw nothing, and visible
 * ones draw a button whose icon and description come from the model. A tap goes through
 * onButtonClick to handleModel, which chooses by model type to bind the zoom on the hosting
 * RiderActivity, update the LegacyTripDetailsZoomButtonViewModel, or both.
 */
package via.rider.features.zoom_button.ui

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.FloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.PlexIcon
import hinwech.neumunster.R
import via.rider.activities.RiderActivity
import via.rider.features.zoom_button.LegacyTripDetailsZoomButtonViewModel
import via.rider.features.zoom_button.model.HiddenZoomButtonUIModel
import via.rider.features.zoom_button.model.IdleZoomUiModel
import via.rider.features.zoom_button.model.InRideZoomUiModel
import via.rider.features.zoom_button.model.MultiLegZoomUiModel
import via.rider.features.zoom_button.model.ProposalZoomUiModel
import via.rider.features.zoom_button.model.VisibleZoomButtonUIModel
import via.rider.features.zoom_button.model.WaitForRideZoomUiModel
import via.rider.features.zoom_button.model.ZoomButtonModel
import via.rider.features.zoom_button.model.type.WaitForRideZoomType
import via.rider.viewmodel.MainFlowMapAdapter

/**
 * <b>ZoomButtonView</b> is a Jetpack Compose-based custom view that acts as a zoom control button.
 * It responds to different zoom models by dynamically updating its appearance and behavior
 * based on the current state.
 *
 */

class ZoomButtonView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr) {

    /**
     * Set only through setMainFlowViewModelAdapter. Reading it earlier, as Content does on first
     * composition, throws UninitializedPropertyAccessException.
     */
    private lateinit var mainFlowMapAdapter: MainFlowMapAdapter

    init {
        tag = context.getString(R.string.tag_dynamic_accessibility)
    }


    // Jetpack Compose UI functions

    @Composable
    override fun Content() {
        // The view model is scoped to the nearest LocalViewModelStoreOwner. If there is none,
        // checkNotNull throws IllegalStateException with this message. The owner's default
        // creation extras are passed along when it provides them.
        val embeddedViewModel: LegacyTripDetailsZoomButtonViewModel = viewModel(
            viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
                "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
            },
            extras = if (LocalViewModelStoreOwner.current is HasDefaultViewModelProviderFactory) {
                (LocalViewModelStoreOwner.current as HasDefaultViewModelProviderFactory).defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }
        )
        // With this strategy the composition is disposed when the view leaves the window, not when
        // a lifecycle ends.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        // HiddenZoomButtonUIModel is the value until the stream emits, so nothing is drawn before
        // the first model arrives.
        val zoomButtonState = mainFlowMapAdapter.nextZoomButtonUIModel.collectAsState(HiddenZoomButtonUIModel)
        val model = currentState(zoomButtonState)
        // The smart cast lets the click lambda and the icon receive the visible model type.
        if (model is VisibleZoomButtonUIModel<*>) {
            Box(
                modifier = Modifier.padding(PlexTheme.dimens.padding),
                contentAlignment = Alignment.TopStart,
            ) {

                FloatingActionButton(
                    modifier = Modifier.size(PlexTheme.dimens.fabSize),
                    onClick = { onButtonClick(this@ZoomButtonView, model, embeddedViewModel) },
                    backgroundColor = PlexTheme.colors.primary,
                    contentColor = PlexTheme.colors.onPrimary
                ) {
                    ZoomButtonIcon(model, this@ZoomButtonView)
                }
            }
        }
    }

    @Composable
    private fun ZoomButtonIcon(model: VisibleZoomButtonUIModel<*>, view: ZoomButtonView) {
        PlexIcon(
            id = model.getIconResId(),
            modifier = Modifier.size(PlexTheme.dimens.iconSize),
            contentDescription = model.getContentDescription(view.context)
        )
    }

    /**
     * Reading state.value here subscribes the caller to changes, so every new model recomposes
     * Content.
     */
    private fun currentState(state: State<ZoomButtonModel>): ZoomButtonModel {
        return state.value
    }
    // User interaction handling (private)
    private fun onButtonClick(
        view: ZoomButtonView,
        model: VisibleZoomButtonUIModel<*>,
        viewModel: LegacyTripDetailsZoomButtonViewModel
    ) {
        view.handleModel(model,viewModel)
    }

    // Click handling per model type (private)
    private fun handleModel(model: VisibleZoomButtonUIModel<*>, viewModel: LegacyTripDetailsZoomButtonViewModel) {
        // The context is cast to RiderActivity in the adapter branches, so those clicks throw
        // ClassCastException if the view was created with any other context.
        when (model) {
            is IdleZoomUiModel -> {
                // The idle model binds its zoom first and then sets the view model's zoom to none.
                mainFlowMapAdapter.bindZoomModel((context as RiderActivity), model)
                viewModel.setNoneZoom()
            }

            is MultiLegZoomUiModel, is ProposalZoomUiModel, is InRideZoomUiModel ->
                mainFlowMapAdapter.bindZoomModel(context as RiderActivity, model)

            is WaitForRideZoomUiModel -> toggleWaitForRideZoom(viewModel,model)
        }
    }


    /**
     * Each tap flips between the two zoom types. A model showing PICKUP_AND_VAN asks the view
     * model for PICKUP_AND_LOCATION, and the reverse.
     */
    private fun toggleWaitForRideZoom(
        viewModel: LegacyTripDetailsZoomButtonViewModel,
        model: WaitForRideZoomUiModel
    ) {
        when(model.zoomType) {
            WaitForRideZoomType.PICKUP_AND_VAN -> viewModel.setWaitForRideZoom(
                WaitForRideZoomType.PICKUP_AND_LOCATION
            )
            WaitForRideZoomType.PICKUP_AND_LOCATION -> viewModel.setWaitForRideZoom(
                WaitForRideZoomType.PICKUP_AND_VAN
            )
        }
    }

    /**
     * Call this before the view is attached and composed.
     */
    fun setMainFlowViewModelAdapter(mainFlowMapAdapter: MainFlowMapAdapter) {
        this.mainFlowMapAdapter = mainFlowMapAdapter
    }
}
