/*
 * Resolves whether analytics and marketing tracking are on. A device choice for analytics is kept
 * in storage and mirrored in a state flow, while account consents come from AccountManager, either
 * read directly or as a flow.
 */
package via.rider.repository

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import via.rider.account.data_manager.AccountManager
import via.rider.infra.repository.BaseRepository

/**
 * The rider's tracking consents. The analytics choice made on this device wins; until one is made,
 * the consents stored on the rider's account apply.
 */
class RiderConsentStatusRepository(context: Context) : BaseRepository(context, PREFS_NAME) {

    private val localAnalyticsConsent = MutableStateFlow(storedAnalyticsConsent())

    /**
     * Null when no choice was ever stored, so that "never chosen" stays distinct from a stored
     * false.
     */
    private fun storedAnalyticsConsent(): Boolean? =
        if (contains(KEY_ANALYTICS)) getBoolean(KEY_ANALYTICS, false) else null

    private fun accountConsents(): Map<*, *>? = AccountManager.get().getData().accountResponse?.riderConsent

    private val accountConsentFlow: Flow<Map<*, *>?> = flow {
        AccountManager.get().accountFlow.collect(RiderConsentStatusCollector<Any?>(this))
    }

    /**
     * combine emits only after the account flow has emitted once. The local value wins when set;
     * otherwise only a Boolean true under the analytics key counts, so a missing map or key gives
     * false.
     */
    val analyticsTrackingEnabledFlow: Flow<Boolean> =
        combine(localAnalyticsConsent, accountConsentFlow) { local, consents -> local ?: (consents?.get(KEY_ANALYTICS_CONSENT) == true) }

    fun saveIsAnalyticsEnabled(enabled: Boolean) {
        setBoolean(KEY_ANALYTICS, enabled)
        // Set after storing, so collectors of the combined flow see the new choice at once.
        localAnalyticsConsent.value = enabled
    }

    fun isAnalyticsTrackingEnabled(): Boolean =
        localAnalyticsConsent.value ?: (accountConsents()?.get(KEY_ANALYTICS_CONSENT) == true)

    fun isMarketingTrackingEnabled(): Boolean = accountConsents()?.get(KEY_MARKETING_CONSENT) == true

    override fun drop() {
        super.drop()
        // Reset after the base drop, so account consents apply again.
        localAnalyticsConsent.value = null
    }

    private companion object {
        const val PREFS_NAME = "via.rider.repository.RIDER_CONSENT"
        const val KEY_ANALYTICS = "via.rider.repository.IS_ANALYTICS_ENABLED"
        const val KEY_ANALYTICS_CONSENT = "analytics_tracking"
        const val KEY_MARKETING_CONSENT = "marketing_tracking"
    }
}
