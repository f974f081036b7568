/*
 * Hosts Compose text inside a classic Android view to show the current map zoom level for
 * debugging, only when the setting read by ZoomLevelViewModel is on. The view model is looked up
 * from the ViewModelStoreOwner in the composition, and its zoom flow drives recomposition.
 */
package via.rider.features.map_debug

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import hinwech.neumunster.R

@StabilityInferred(parameters = 0)
internal class ZoomLevelTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AbstractComposeView(context, attrs, defStyleAttr) {

    @Composable
    override fun Content() {
        // Disposes the composition as soon as the view is detached from its window.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        // Fails with IllegalStateException when no owner is in the composition.
        val viewModelStoreOwner: ViewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        }
        // Owners with a default factory pass their own creation extras to the view model factory;
        // other owners pass none.
        val creationExtras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
            viewModelStoreOwner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
        val zoomLevelViewModel = viewModel<ZoomLevelViewModel>(
            viewModelStoreOwner, extras = creationExtras
        )

        // collectAsState without an initial value needs a StateFlow, and each new zoom value
        // recomposes the text.
        val zoomLevel by zoomLevelViewModel.observeZoomLevel().collectAsState()
        if (zoomLevelViewModel.isZoomLevelTextEnabled) {
            Text(
                text = stringResource(R.string.zoom_level_text_debug, zoomLevel),
                modifier = Modifier.padding(24.dp),
            )
        }
    }
}
