package via.rider.features.home_search_screen.usecase.data_sources

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Signals that the current ride request was reset (for example after a ride was booked or capped),
 * so the home search clears its queries, category and paging.
 */
@Singleton
class RideCappingDataSource @Inject constructor() {
    private val mutableRideResetFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    val rideResetFlow: SharedFlow<Unit> = mutableRideResetFlow

    fun refresh() {
        mutableRideResetFlow.tryEmit(Unit)
    }
}
