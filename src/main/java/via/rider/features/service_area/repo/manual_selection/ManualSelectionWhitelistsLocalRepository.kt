/*
 * Fills in the persistent response base with the whitelists response type and its preference file
 * and key.
 */
package via.rider.features.service_area.repo.manual_selection

import android.content.Context
import via.rider.frontend.response.ManualSelectionWhitelistsResponse
import via.rider.repository.PersistentResponseRepository

/** The last manual-selection whitelists answer, kept in encrypted preferences. */
class ManualSelectionWhitelistsLocalRepository(context: Context) :
    PersistentResponseRepository<ManualSelectionWhitelistsResponse?>(context, PREFS_NAME, KEY_RESPONSE) {
    /**
     * The class literal has the non-null type. The unchecked cast only adds nullability to match
     * the base's type parameter, and does not change the class at run time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getResponseClass(): Class<ManualSelectionWhitelistsResponse?> =
        ManualSelectionWhitelistsResponse::class.java as Class<ManualSelectionWhitelistsResponse?>

    private companion object {
        const val PREFS_NAME = "manual_selection_whitelists"
        const val KEY_RESPONSE = "manual_selection_whitelists_response"
    }
}
