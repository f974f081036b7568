/*
 * Logs each emitted trip route view state at debug level through the trip details view model's
 * logger, without altering it.
 */
package via.rider.activities.multileg

import kotlinx.coroutines.flow.FlowCollector
import via.rider.features.common.viewmodel.ViewState
import via.rider.features.trip_details.model.TripRouteUIModel

object StateLoggingCollector : FlowCollector<ViewState<TripRouteUIModel>> {
    override suspend fun emit(value: ViewState<TripRouteUIModel>) {
        TripDetailsViewModel.logger.debug("RequestState Emitted: $value")
    }
}
