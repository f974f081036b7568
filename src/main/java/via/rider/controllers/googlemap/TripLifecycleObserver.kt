/*
 * On every activity resume, pushes the view model's current state into
 * EtaMapController.refreshEta. A null state there removes the marker and route.
 */
package via.rider.controllers.googlemap

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import via.rider.activities.multileg.TripDetailsViewModel

internal class TripLifecycleObserver (
    private val viewModel: TripDetailsViewModel,
    private val controller: EtaMapController,
) : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Refresh the ETA marker with the latest state when resumed
        controller.refreshEta(viewModel.stateLiveData.value)
    }
}
