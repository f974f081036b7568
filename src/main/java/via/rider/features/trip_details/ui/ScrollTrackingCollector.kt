package via.rider.features.trip_details.ui

import kotlinx.coroutines.flow.FlowCollector
import via.rider.activities.multileg.TripDetailsViewModel

/**
 * Scroll positions above 0 record both events, repeating for each emitted position. Returning to
 * the top records nothing. The fixed-route stale event needs the stale minutes the fixed-route
 * tracking last reported, so it is skipped while none was reported.
 */
internal class ScrollTrackingCollector(private val tripDetailsViewModel: TripDetailsViewModel) :
    FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (value > 0) {
            tripDetailsViewModel.track {
                tripDetailsViewModel.lastFixedRouteStaleMinutes?.let { trackFixedRouteStale(it) }
                trackShowRouteScroll()
            }
        }
    }
}
