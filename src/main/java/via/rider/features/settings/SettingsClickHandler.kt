package via.rider.features.settings

import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import via.rider.activities.RiderActivity

@StabilityInferred(parameters = 1)
class SettingsClickHandler {
    /**
     * Both the activity and the clicked view are ignored.
     */
    fun handleClick(activity: RiderActivity, clickView: View){
        // No action is taken for this click.
    }
}
