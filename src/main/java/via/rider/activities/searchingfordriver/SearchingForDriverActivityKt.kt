/*
 * Extension functions give SearchingForDriverActivity its Compose UI, heartbeat requests and a
 * map-animation hook. Hilt view models supply the ride state and payment method shown by
 * SearchingForDriverComposable inside the design-system wrapper. Drawer inset changes flow back
 * out through onHeightChange. setupMapAnimation filters that callback so it reacts only to new
 * heights, and sendHeartbeat runs its request on the activity's lifecycle scope.
 */
package via.rider.activities.searchingfordriver

import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.lifecycleScope
import com.pelvevan.design_system.DesignSystemComponents
import kotlinx.coroutines.launch
import via.rider.features.payment_methods.viewmodel.CurrentPaymentMethodViewModel

internal fun SearchingForDriverActivity.setComposableContentView(
    onHeightChange: (Int) -> Unit
) {
    setContent {
        composableContentView(
            onHeightChange = onHeightChange
        )
    }
}

@Composable
private fun composableContentView(
    onHeightChange: (Int) -> Unit
) {
    DesignSystemComponents {
        searchingForDriverContent(onHeightChange)
    }
}

@Composable
private fun searchingForDriverContent(
    onHeightChange: (Int) -> Unit
) {
    val viewModel: SearchingForDriverViewModel = hiltViewModel()
    val paymentMethodViewModel: CurrentPaymentMethodViewModel = hiltViewModel()

    val data = viewModel.state.collectAsState()
    // collectAsState(null) yields null until the flow first emits, so the composable starts with a
    // null payment model.
    val paymentMethodUiModel = paymentMethodViewModel.paymentMethod.collectAsState(null)

    // Nothing is drawn while the state is still null.
    data.value?.let { state ->
        SearchingForDriverComposable(
            title = stringResource(state.titleResourceId),
            origin = state.origin,
            destination = state.destination,
            subtitle = state.formattedPassengersText,
            model = paymentMethodUiModel.value,
            onDrawerInsetChanged = onHeightChange
        )
    }
}

internal fun SearchingForDriverActivity.sendHeartbeat(proposalId: Long?) {
    // The coroutine is cancelled with the lifecycle scope when the activity is destroyed.
    lifecycleScope.launch {
        heartbeatTimer.sendHeartBeatRequest(proposalId, false)
    }
}

/**
 * Shows the searching content. Each time the drawer settles at a new height, [onMapAnimation] is
 * told to animate the map for [MAP_ANIMATION_DURATION_MS] milliseconds, so the pickup stays in
 * view above the drawer.
 */
internal fun SearchingForDriverActivity.setupMapAnimation(onMapAnimation: (Long) -> Unit) {
    // Starting at null means the first reported height always triggers an animation; reports of
    // 400, 400 and 520 animate twice.
    var lastDrawerHeight: Int? = null
    setComposableContentView { height ->
        if (height != lastDrawerHeight) {
            lastDrawerHeight = height
            onMapAnimation(MAP_ANIMATION_DURATION_MS)
        }
    }
}

private const val MAP_ANIMATION_DURATION_MS = 300L
