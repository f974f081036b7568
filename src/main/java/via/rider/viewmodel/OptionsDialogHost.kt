package via.rider.viewmodel

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.StateFlow
import via.rider.features.trip_details.ui.options.OptionsSettings

/**
 * Host that shows the options dialog and exposes its settings.
 */
interface OptionsDialogHost {
    fun showOptionsDialog(activity: FragmentActivity, dialogSettings: OptionsSettings)
    /**
     * The value may be null, so collectors must handle it.
     */
    fun dialogSettingsFlow(): StateFlow<OptionsSettings?>
}
