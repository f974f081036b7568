/*
 * Persists the id of the selected sub-service in its own preferences file through BaseRepository's
 * string accessors.
 */
package via.rider.features.subservices.repository

import android.content.Context
import via.rider.infra.repository.BaseRepository

/** The sub-service the rider picked, kept across launches. */
class SubServiceLocalCache(context: Context) : BaseRepository(context, PREFS_NAME) {

    /**
     * Reads null when no id has been stored.
     */
    var selectedSubServiceId: String?
        get() = getString(KEY_SELECTED_SUB_SERVICE_ID, null)
        set(value) = setString(KEY_SELECTED_SUB_SERVICE_ID, value)

    private companion object {
        const val PREFS_NAME = "via.rider.features.subservices.SUB_SERVICES"
        const val KEY_SELECTED_SUB_SERVICE_ID = "via.rider.features.subservices.SELECTED_SUB_SERVICE_ID"
    }
}
