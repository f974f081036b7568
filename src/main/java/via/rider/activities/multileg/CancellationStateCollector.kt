/*
 * Handles each flow emission as a finished cancellation: clears the view model's progress flag,
 * closes its drawer and shows a ride-cancelled snack bar on the activity's rlMain view.
 */
package via.rider.activities.multileg

import android.view.View
import androidx.fragment.app.FragmentActivity
import hinwech.neumunster.R
import kotlinx.coroutines.flow.FlowCollector
import via.rider.features.cancellation.ui.RideCancelledSnackBar
import via.rider.features.heartbeat.model.HeartbeatInfo

private class CancellationStateCollector<T>(
    private val model: TripDetailsViewModel,
    private val activity: FragmentActivity
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Every emitted value must be a HeartbeatInfo, or this cast throws.
        onCancellationCompleted(value as HeartbeatInfo)
    }

    private suspend fun onCancellationCompleted(heartbeatInfo: HeartbeatInfo) {
        model.getProgressState().value = false
        model.drawerRouter.closeDrawer()
        RideCancelledSnackBar.create(activity.findViewById<View>(R.id.rlMain)).show()
    }
}
