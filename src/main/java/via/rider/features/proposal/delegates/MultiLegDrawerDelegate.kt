/*
 * Reacts to each emitted multi-leg data item by hiding the keyboard and then opening the trip
 * details drawer for that proposal. Emissions without a proposal UUID only hide the keyboard. The
 * activity is held weakly, so a destroyed activity skips the keyboard step but still reaches the
 * drawer router.
 */
package via.rider.features.proposal.delegates

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import via.rider.activities.multileg.AnalyticsDataForMultileg
import via.rider.activities.multileg.MultiLegData
import via.rider.features.common.drawer.DrawerRouter
import via.rider.infra.utils.KeyboardUtils
import via.rider.util.coroutines.CoroutineDelegate
import java.lang.ref.WeakReference

class MultiLegDrawerDelegate(
    activity: Activity,
    private val multiLegDataFlow: Flow<MultiLegData>,
    private val drawerRouter: DrawerRouter,
) : CoroutineDelegate {
    /**
     * The weak reference keeps this long-lived collector from holding the activity alive after it
     * is gone.
     */
    private val activityRef: WeakReference<Activity?> = WeakReference<Activity?>(activity)

    override suspend fun run(scope: CoroutineScope) {
        multiLegDataFlow.collect( { multiLegData ->
            val activity = activityRef.get()
            // A cleared reference just skips hiding the keyboard, and the drawer step below still
            // runs.
            if (activity != null) {
                KeyboardUtils.hideKeyboard(activity)
            }

            val proposalUUID = multiLegData.proposalUUID
            // The null check on the local copy lets the first argument be passed as non-null. The
            // analytics object reads the same field again directly.
            if (proposalUUID != null) {
                // The back callback reopens the proposal drawer. The three Boolean flags are
                // passed as the same fixed values for every emission.
                drawerRouter.showTripDetails(
                    proposalUUID,
                    multiLegData.proposalType,
                    multiLegData.recurringRideType,
                    AnalyticsDataForMultileg(
                        multiLegData.proposalUUID,
                        multiLegData.proposalType,
                        multiLegData.requestId,
                        multiLegData.interModalData,
                        multiLegData.proposalId,
                        multiLegData.proposalPosition,
                        multiLegData.tripPositionViaExcluded
                    ),
                    { drawerRouter.showProposal() },
                    false,
                    false,
                    true,
                    multiLegData.passengersCount,
                    multiLegData.proposalPrice,
                    multiLegData.pickupTimeConfig,
                    multiLegData.liveTripIds,
                )
            }
        })
    }

    override val minLifecycleState: androidx.lifecycle.Lifecycle.State
        get() = androidx.lifecycle.Lifecycle.State.STARTED
}
