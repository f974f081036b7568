package via.rider.repository

import android.content.Context
import via.rider.frontend.response.GetShareConfigurationsResponse
import via.rider.infra.repository.BaseRepository

/** The last sharing and referral configuration the server sent. */
class ShareConfigurationRepository(context: Context) : BaseRepository(context, PREFS_NAME) {

    val sharingResponse: GetShareConfigurationsResponse?
        get() = getObject(KEY_RESPONSE, GetShareConfigurationsResponse::class.java)

    fun save(response: GetShareConfigurationsResponse?) = saveObject(KEY_RESPONSE, response)

    /** True once a configuration has been stored and can be used without asking the server. */
    fun isDataValid(): Boolean = sharingResponse != null

    private companion object {
        const val PREFS_NAME = "via.rider.repository.SHARE_CONFIGURATION"
        const val KEY_RESPONSE = "via.rider.repository.SHARE_CONFIGURATION_RESPONSE"
    }
}
