package via.rider.features.proposal.delegates

import android.view.View
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import via.rider.model.AddressType
import via.rider.util.coroutines.CoroutineDelegate

/**
 * The map screen's full-screen loader: shown while the map loads ([screenStateFlow]), proposals are
 * exchanged ([exchangeFlow]), the sub-service configuration syncs ([hubAccessPointFlow], a view
 * visibility) or, while the rider sets an address, the stop points of its area load ([stopPointsFlow]).
 */
data class MainFlowLegacyLoaderDelegate(
    private val stopPointsFlow: Flow<Boolean>,
    private val exchangeFlow: Flow<Boolean>,
    private val currentAddressTypeFlow: Flow<AddressType?>,
    private val hubAccessPointFlow: Flow<Int>,
    private val screenStateFlow: Flow<Boolean>,
    private val viewVisibilityTarget: (Int) -> Unit,
) : CoroutineDelegate {
    override val minLifecycleState: Lifecycle.State
        get() = Lifecycle.State.STARTED

    override suspend fun run(scope: CoroutineScope) {
        combine(
            stopPointsFlow,
            exchangeFlow,
            currentAddressTypeFlow,
            hubAccessPointFlow,
            screenStateFlow,
        ) { stopPointsLoading, exchangeLoading, addressType, hubLoaderVisibility, screenLoading ->
            val isLoading = screenLoading || exchangeLoading ||
                hubLoaderVisibility == View.VISIBLE ||
                (stopPointsLoading && addressType != null)
            if (isLoading) View.VISIBLE else View.GONE
        }
            .distinctUntilChanged()
            .collect { viewVisibilityTarget(it) }
    }
}
