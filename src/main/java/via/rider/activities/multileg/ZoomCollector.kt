/*
 * Sends each emitted zoom value, as an Int, to the view model's trip analytics.
 */
package via.rider.activities.multileg

import kotlinx.coroutines.flow.FlowCollector

internal class ZoomCollector<T>(
    private val model: TripDetailsViewModel
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Values must be Numbers; a fractional zoom is truncated, so 14.7 is tracked as 14.
        onZoomLevel((value as Number).toInt())
    }

    private suspend fun onZoomLevel(zoom: Int) {
        model.getTripDetailsAnalytics().trackZoomLevel(zoom)
    }
}
