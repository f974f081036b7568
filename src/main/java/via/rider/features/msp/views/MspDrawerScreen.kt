package via.rider.features.msp.views

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import via.rider.features.common.drawer.DrawerScreen
import via.rider.features.msp.viewmodel.MspSelectionViewModel
import via.rider.util.findFragmentActivity

/**
 * The drawer that lists the manual-selection (MSP) options for the pending pickup or dropoff. It
 * uses the activity's MspSelectionViewModel, the same one whose state opened the drawer.
 */
class MspDrawerScreen : DrawerScreen.Regular() {

    @Composable
    override fun Content(
        onHeightChanged: (height: Int) -> Unit,
        onLayoutCoordinates: (LayoutCoordinates) -> Unit,
        interactionSource: MutableInteractionSource
    ) {
        // Outside a FragmentActivity there is no shared view model, so nothing is drawn.
        val activity = LocalContext.current.findFragmentActivity() ?: return
        val interactor = viewModel<MspSelectionViewModel>(viewModelStoreOwner = activity)
        Box(
            modifier = Modifier.onGloballyPositioned { coordinates ->
                onLayoutCoordinates(coordinates)
                onHeightChanged(coordinates.size.height)
            }
        ) {
            MspListPickerContent(interactor)
        }
    }
}
