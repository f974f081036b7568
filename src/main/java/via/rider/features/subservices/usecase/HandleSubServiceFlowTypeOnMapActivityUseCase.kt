/*
 * Starts the map screen's reaction to a sub-service flow type: manual selection opens the selector
 * right away, and any type other than None starts two coroutines in the given scope that call the
 * preview-label callback. Both observers share that one callback, so it can run more than once:
 * once on the drawer init event and again each time the loader becomes hidden.
 */
package via.rider.features.subservices.usecase

import javax.inject.Inject
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import via.rider.features.splash.usecase.SubServiceFlowType
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.idle.PickupDropoffBottomStateInitEvent

/**
 * Use case for handling SubServiceFlowType on MapActivity.
 *
 * It handles:
 * - Manual subservice selection trigger
 * - Drawer state observation
 * - Loader visibility observation
 */
class HandleSubServiceFlowTypeOnMapActivityUseCase @Inject constructor(private val stateMachine: TripStateMachine) {

    fun handleFlowType(
        subServiceFlowType: SubServiceFlowType?,
        lifecycleScope: CoroutineScope,
        loaderVisibilityFlow: Flow<Int>,
        onPreviewSelectedSubServiceLabel: () -> Unit,
        onShowSubServiceSelector: () -> Unit,
    ) {
        // Handle manual subservice selection flow
        if (subServiceFlowType == SubServiceFlowType.SubserviceManualSelection) {
            onShowSubServiceSelector()
        }

        // A null flow type is not None, so null also starts both observers.
        if (subServiceFlowType != SubServiceFlowType.None) {
            // Observe drawer state for its init event
            observeDrawer(lifecycleScope, onPreviewSelectedSubServiceLabel)

            // Observe loading flow visibility
            observeLoaderVisibility(lifecycleScope, loaderVisibilityFlow, onPreviewSelectedSubServiceLabel)
        }
    }

    private fun observeDrawer(lifecycleScope: CoroutineScope, onPreviewSelectedSubServiceLabel: () -> Unit) {
        lifecycleScope.launch {
            // The filter and take(1) make this fire at most once, on the first
            // PickupDropoffBottomStateInitEvent, after which the coroutine ends.
            stateMachine.eventFlow
                .filter { it is PickupDropoffBottomStateInitEvent }
                .take(1)
                .collect { onPreviewSelectedSubServiceLabel() }
        }
    }

    private fun observeLoaderVisibility(
        lifecycleScope: CoroutineScope,
        loaderVisibilityFlow: Flow<Int>,
        onPreviewSelectedSubServiceLabel: () -> Unit,
    ) {
        lifecycleScope.launch {
            loaderVisibilityFlow
                .distinctUntilChanged { old, new -> old == new }
                .collect { visibility ->
                    if (visibility == View.GONE) {
                        onPreviewSelectedSubServiceLabel()
                    }
                }
        }
    }
}
