package via.rider.features.home_search_screen.delegates

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import via.rider.features.booking_flow.BookingFlowErrorHandler
import via.rider.features.deeplinks.repository.DeeplinkRepository
import via.rider.features.home_search_screen.viewmodel.InteractionsViewModel
import via.rider.util.coroutines.CoroutineDelegate

/**
 * Reacts to what the rider picked on the home search map: a pickup and dropoff that the service
 * polygons do not allow together show the out-of-zone error, and a pending booking deeplink for that
 * trip is dropped, since it can no longer be booked as asked.
 */
class MapInteractionsDelegate(
    private val bookingFlowNavigator: BookingFlowErrorHandler,
    private val deeplinkRepository: DeeplinkRepository,
    private val interactionsViewModel: InteractionsViewModel,
) : CoroutineDelegate {
    override val minLifecycleState: Lifecycle.State get() = Lifecycle.State.STARTED

    override suspend fun run(scope: CoroutineScope) {
        scope.launch {
            interactionsViewModel.showPolygonBlockerViolationError.collect {
                if (deeplinkRepository.hasPendingDeeplink()) {
                    deeplinkRepository.clear()
                }
                bookingFlowNavigator.showGenericError()
            }
        }
    }
}
