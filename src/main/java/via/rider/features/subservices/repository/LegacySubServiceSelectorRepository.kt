package via.rider.features.subservices.repository

import android.content.Context
import via.rider.frontend.entity.rider.services.AccountSubServiceEntity
import via.rider.infra.repository.BaseRepository

/**
 * Where the old sub-service selector kept the rider's choice (the whole account entry). Read once
 * by the upgrade to the new selector, then reset.
 */
class LegacySubServiceSelectorRepository(context: Context) : BaseRepository(context, PREFS_NAME) {

    fun getLegacySubService(): AccountSubServiceEntity? =
        getObject(KEY_SELECTED_SUB_SERVICE, AccountSubServiceEntity::class.java)

    fun resetLegacySubService() = remove(KEY_SELECTED_SUB_SERVICE)

    private companion object {
        const val PREFS_NAME = "via.rider.repository.SUB_SERVICE_SELECTOR"
        const val KEY_SELECTED_SUB_SERVICE = "via.rider.repository.SELECTED_SUB_SERVICE"
    }
}
