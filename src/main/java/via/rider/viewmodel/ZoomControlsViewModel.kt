/*
 * Contract for view models that drive map zoom controls: a zoom state flow, an optional flow of
 * button models, and binding a visible button model to an activity.
 */
package via.rider.viewmodel

import kotlinx.coroutines.flow.Flow
import via.rider.activities.RiderActivity
import via.rider.features.zoom_button.model.VisibleZoomButtonUIModel
import via.rider.features.zoom_button.model.ZoomButtonModel
import via.rider.features.zoom_button.model.ZoomState

interface ZoomControlsViewModel {
    val zoomState: Flow<ZoomState>
    fun observeZoomButtons(): Flow<ZoomButtonModel>?
    fun bindZoomModel(activity: RiderActivity, model: VisibleZoomButtonUIModel<*>)
}
