/*
 * Caches the rider configuration response in a shared cache object and exposes its parts (legal
 * and FAQ links, drawer menu metadata, consent types and several configuration sections) to the
 * rest of the app, backed by encrypted shared preferences for fallback values. Most getters read
 * the cached response on each call and return null when nothing is cached. The link getters fall
 * back first to a stored preference and then to a default built from the server base URL. A new
 * response enters only through save, which stores it, posts menu states to a LiveData and then
 * notifies registered listeners. The menu state moves through LOADING, LOADED, CHANGED and FAILED,
 * driven by init, onLoadingConfiguration, onAllRetriesFailed and save.
 */
package via.rider.repository

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton
import javax.inject.Inject
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.text.format.DateUtils
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import via.rider.features.consent_manager.mapper.RiderConfigurationConsentMapper
import via.rider.features.consent_manager.model.RiderConfigurationConsentType
import via.rider.features.splash.usecase.cache.RiderConfigurationCache
import via.rider.features.splash.usecase.cache.SplashCacheEntryPoint
import via.rider.frontend.entity.ride.recurring.DisplayStatusInfo
import via.rider.frontend.entity.rider.configurations.AgreementsConfigurations
import via.rider.frontend.entity.rider.configurations.AppConfigurationMap
import via.rider.frontend.entity.rider.configurations.ConfigurationAnnouncements
import via.rider.frontend.entity.rider.configurations.ContactSupportConfigurations
import via.rider.frontend.entity.rider.configurations.FlexityConfiguration
import via.rider.frontend.entity.rider.configurations.PhoneVerificationConfigurations
import via.rider.frontend.entity.rider.configurations.SignUpConfigurations
import via.rider.frontend.entity.rider.dynamicmenu.MenuItem
import via.rider.frontend.entity.rider.dynamicmenu.MenuMetadata
import via.rider.frontend.response.GetRiderConfigurationResponse
import via.rider.managers.BaseServerSettings
import via.rider.model.NavigationDrawerItem

/**
 * Serves the local caching and retrieving the rider configuration to/by the app
 */
@Singleton
class LocalRiderConfigurationRepository @Inject constructor(@ApplicationContext context: Context) :
    BaseEncryptedRepository(context, RIDER_CONFIGURATION_PREFS) {
    /**
     * Server settings supply the default base URL for fallback links and receive the temporary
     * dropoff-first flag on every save.
     */
    private val mSettingsManager: BaseServerSettings = BaseServerSettings.getInstance(context)
    /**
     * The configuration itself lives in this cache, not in this repository's preferences. The
     * cache is shared with the splash flow, so a response saved there is seen here too.
     */
    private val cache: RiderConfigurationCache = SplashCacheEntryPoint.getInstance(context)
    /**
     * Updated only through postValue, so states can be posted from any thread. Its value is set
     * later on the main thread, which means isConfigurationFailed can briefly see an older state.
     */
    val menuViewState: MutableLiveData<MenuViewState> = MutableLiveData()
    /**
     * Copy-on-write list, so notifyListeners iterates a snapshot and a listener added during
     * notification does not break the loop.
     */
    private val mListeners = CopyOnWriteArrayList<RiderConfigurationUpdateListener>()

    /**
     * The starting state depends on data that already exists: a cached or stored menu with items
     * gives LOADED right away; otherwise observers see LOADING until save or onAllRetriesFailed
     * runs.
     */
    init {
        if (isMenuExists) {
            onConfigurationFetched()
        } else {
            menuViewState.postValue(MenuViewState.LOADING)
        }
    }

    /*
        This listener is notified each time the Rider Configuration changes
     */
    interface RiderConfigurationUpdateListener {
        fun onRiderConfigurationChanged()
    }

    /**
     * Checks if an item is enabled on the drawer, based on the rider configuration results.
     * e.g. HELP CENTER
     *
     * @param type is the [NavigationDrawerItem] you want to check if exists in the list
     * @return `true` if it should appear on the drawer. `false` otherwise
     */
    private fun isFeatureEnabled(type: NavigationDrawerItem): Boolean {
        // A missing metadata object or a null item list both count as an empty menu, so every
        // feature check returns false before any configuration arrives.
        val menuItems = getMenuMetadata()?.menuItems ?: emptyList()
        if (menuItems.isEmpty()) {
            return false
        }
        // Each item's raw type string is converted to a drawer item. The first match returns true,
        // so duplicates in the list do not matter.
        for (menuItem in menuItems) {
            if (NavigationDrawerItem.convertType(menuItem.type) == type) {
                return true
            }
        }
        return false
    }

    /**
     * Notifies all the rider configuration listeners that the rider configuration changed.
     *
     * **CALL ONLY AFTER SAVING A NEW RIDER CONFIGURATION IN THE CACHE**
     */
    private fun notifyListeners() {
        // Listeners are called synchronously on the caller's thread, in the order they were added.
        mListeners.forEach { listener ->
            listener.onRiderConfigurationChanged()
        }
    }

    private fun onConfigurationFetched() {
        menuViewState.postValue(MenuViewState.LOADED)
    }

    fun onLoadingConfiguration() {
        menuViewState.postValue(MenuViewState.LOADING)
    }

    fun onAllRetriesFailed() {
        menuViewState.postValue(MenuViewState.FAILED)
    }

    /**
     * Reads the menu only after the cache has been written. A response with items gives CHANGED,
     * and one without items gives FAILED.
     */
    private fun onConfigurationReceived() {
        if (isMenuExists) {
            menuViewState.postValue(MenuViewState.CHANGED)
        } else {
            menuViewState.postValue(MenuViewState.FAILED)
        }
    }

    fun addListener(listener: RiderConfigurationUpdateListener) {
        mListeners.add(listener)
    }

    /**
     * Valid for up to 24 hours after the last cache update, inclusive. For example, an update 23
     * hours ago gives true and one 25 hours ago gives false. If the device clock moves back, the
     * difference turns negative and the cache still counts as valid.
     */
    fun isValid(): Boolean {
        return (System.currentTimeMillis() - cache.lastUpdatedTime) <= DateUtils.DAY_IN_MILLIS
    }

    fun getRiderConfiguration(): GetRiderConfigurationResponse? {
        return cache.getCachedConfiguration()
    }

    fun getRiderConfigurationFlow(): kotlinx.coroutines.flow.StateFlow<GetRiderConfigurationResponse?> {
        return cache.getConfigurationFlow()
    }

    val riderConfigurationConsentType: RiderConfigurationConsentType?
        get() = getRiderConfiguration()?.let { RiderConfigurationConsentMapper.instance.map(it.consentTypes) }

    /**
     * Maps each emitted response to its consent type. distinctUntilChanged drops repeats that
     * compare equal, so collectors react only when the consent type actually changes, not on every
     * new response.
     */
    fun getRiderConfigurationConsentTypeFlow(): Flow<RiderConfigurationConsentType?> =
        (
            getRiderConfigurationFlow().map { response ->
                response?.let { RiderConfigurationConsentMapper.instance.map(it.consentTypes) }
            }
        ).distinctUntilChanged()

    /**
     * Sets the temporary flag to true on every call, whatever the configuration holds.
     */
    fun checkIfPickupFirstEnabled() {
        mSettingsManager.setTempDropoffFirstEnabled(true)
    }

    /**
     * The order matters: the cache is written first so that onConfigurationReceived and the
     * listeners read the new response. LOADED is posted and then CHANGED or FAILED. Because
     * postValue keeps only the latest pending value, observers may receive only the second state.
     */
    fun save(riderConfigurationResponse: GetRiderConfigurationResponse) {
        cache.save(riderConfigurationResponse, null)
        menuViewState.postValue(MenuViewState.LOADED)
        checkIfPickupFirstEnabled()
        onConfigurationReceived()
        notifyListeners()
    }

    override fun initSharedPreferences(context: Context, prefName: String): SharedPreferences {
        return initEncryptedPreferences(context, prefName)
    }

    /**
     * Clears the shared configuration cache first, then runs the base repository's own drop.
     */
    override fun drop() {
        cache.clear()
        super.drop()
    }

    fun getTermsOfUseLink(): String? {
        val config = getRiderConfiguration()
        if (config != null) {
            // A cached link is used only when non-empty. Otherwise the stored preference is
            // returned, and failing that a default built from the server base URL. For example,
            // base "B/" gives "B/account/rider/legal/terms/get".
            val link: String? = config.links?.termsOfUseLink
            if (!link.isNullOrEmpty()) return link
        }
        return getString(
            RIDER_CONFIGURATION_TERMS_OF_USE_LINK,
            String.format(DEFAULT_TERMS_OF_USE_URL, mSettingsManager.getDefaultServerBaseUrl()),
        )
    }

    /**
     * Same order as the terms-of-use link: a non-empty cached link, then the stored preference,
     * then the default subscription URL built from the base URL.
     */
    fun getSubscriptionTermsOfUseLink(): String? {
        val config = getRiderConfiguration()
        if (config != null) {
            val link: String? = config.links?.subscriptionTermsOfUseLink
            if (!link.isNullOrEmpty()) return link
        }
        return getString(
            RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK,
            String.format(
                DEFAULT_SUBSCRIPTION_TERMS_OF_SERVICE_URL,
                mSettingsManager.getDefaultServerBaseUrl()
            )
        )
    }

    /**
     * A null or empty cached privacy link falls through to the stored preference or the base-URL
     * default.
     */
    fun getPrivacyPolicyLink(): String? {
        val config = getRiderConfiguration()
        if (config != null) {
            val link: String? = config.links?.privacyPolicyLink
            if (!link.isNullOrEmpty()) return link
        }
        return getString(
            RIDER_CONFIGURATION_PRIVACY_POLICY_LINK,
            String.format(DEFAULT_PRIVACY_POLICY_URL, mSettingsManager.getDefaultServerBaseUrl())
        )
    }

    /**
     * The FAQ link follows the same three-step fallback as the other link getters.
     */
    fun getFaqLink(): String? {
        val config = getRiderConfiguration()
        if (config != null) {
            val link: String? = config.links?.faqLink
            if (!link.isNullOrEmpty()) return link
        }
        return getString(
            RIDER_CONFIGURATION_FAQ_LINK,
            String.format(DEFAULT_RIDER_FAQ_URL, mSettingsManager.getDefaultServerBaseUrl())
        )
    }

    val agreementsConfigurations: AgreementsConfigurations?
        get() = getRiderConfiguration()?.agreementsConfigurations

    val phoneVerificationConfigurations: PhoneVerificationConfigurations?
        get() = getRiderConfiguration()?.phoneVerificationConfigurations

    val signUpConfigurations: SignUpConfigurations?
        get() = getRiderConfiguration()?.signUpConfigurations

    fun getAppConfigurationMap(): AppConfigurationMap? {
        return getRiderConfiguration()?.appConfigurationMap
    }

    val appConfigurationMap: AppConfigurationMap?
        @JvmName("appConfigurationMap") get() = getAppConfigurationMap()

    /**
     * Returns an empty map, not null, when there is no configuration or no display status list.
     */
    fun getDisplayStatusMap(): HashMap<String, DisplayStatusInfo> {
        val displayStatusList =
            getAppConfigurationMap()?.displayStatusInfoList ?: emptyList<DisplayStatusInfo>()
        val statusInfoList: List<DisplayStatusInfo> = displayStatusList.toList()
        // A single entry without a color invalidates the whole map
        statusInfoList.forEach {
            if (it.color.isNullOrEmpty()) return HashMap()
        }
        // Entries with a null type are left out. If two entries share a type, the later one wins:
        // "A"→x followed by "A"→y keeps y.
        val map = statusInfoList.mapNotNull { displayStatusInfo ->
            displayStatusInfo.type?.let {
                it to displayStatusInfo
            }
        }.toMap(hashMapOf())
        return map
    }

    /**
     * The stored preference object is read only when no configuration is cached at all. A cached
     * response whose menuMetadata is null returns null without that fallback.
     */
    fun getMenuMetadata(): MenuMetadata? {
        val riderConfiguration = getRiderConfiguration() ?: return getObject(
            RIDER_CONFIGURATION_MENU_METADATA,
            MenuMetadata::class.java
        )
        return riderConfiguration.menuMetadata
    }

    /**
     * Returns only the raw type strings, in server order, and an empty list when there is no menu.
     */
    fun getMenuItemList(): List<String> {
        return (getMenuMetadata()?.menuItems ?: emptyList()).map(MenuItem::type)
    }

    fun isContactUsEnabled(): Boolean {
        return isFeatureEnabled(NavigationDrawerItem.CONTACT_US)
    }

    fun isReferFriendsEnabled(): Boolean {
        return isFeatureEnabled(NavigationDrawerItem.SHARE)
    }

    fun isFreeRidesEnabled(): Boolean {
        return isFeatureEnabled(NavigationDrawerItem.FREE_RIDES)
    }

    fun isHelpCenterEnabled(): Boolean {
        return isFeatureEnabled(NavigationDrawerItem.HELP_CENTER)
    }

    fun isInboxEnabled(): Boolean {
        return isFeatureEnabled(NavigationDrawerItem.INBOX)
    }

    val riderConfigurationAnnouncements: ConfigurationAnnouncements?
        get() = getRiderConfiguration()?.configurationAnnouncements

    fun getContactSupportConfigurations(): ContactSupportConfigurations? {
        return getRiderConfiguration()?.contactSupportConfigurations
    }

    val showSubServiceSelector: Boolean?
        get() = getRiderConfiguration()?.showSubServiceSelector

    /**
     * True only when the metadata exists and its item list is non-null and non-empty. The same
     * rule drives the init state and onConfigurationReceived.
     */
    val isMenuExists: Boolean
        get() = !getMenuMetadata()?.menuItems.isNullOrEmpty()

    fun isConfigurationFailed(): Boolean {
        return MenuViewState.FAILED == menuViewState.value
    }

    /**
     * Without metadata, the result depends on the posted state: "failed_no_menu_items" after
     * FAILED, otherwise "loading". Metadata that exists but has no items reports
     * "failed_no_menu_items" even while loading.
     */
    fun getMenuStateForAnalytics(): String {
        val menuMetadata = getMenuMetadata()
            ?: return if (isConfigurationFailed()) {
                "failed_no_menu_items"
            } else {
                "loading"
            }
        return if ((menuMetadata.menuItems ?: emptyList()).isEmpty()) {
            "failed_no_menu_items"
        } else {
            "loaded"
        }
    }

    fun getFlexityConfigurationsPerSubService(): Map<String, FlexityConfiguration>? {
        return getRiderConfiguration()?.flexityConfigurationsPerSubService
    }

    val flexityConfigurationsPerSubService: Map<String, FlexityConfiguration>?
        @JvmName("flexityConfigurationsPerSubService") get() = getFlexityConfigurationsPerSubService()

    val partnerLegalPaymentName: String?
        get() = getRiderConfiguration()?.partnerName

    /**
     * Returns null when no title has been stored under the key or when the key is null.
     */
    fun getToolbarTitle(key: String?): String? {
        return getString(key, null)
    }

    /**
     * A drawer item with no preference key, or a menu item with an empty label, leaves any
     * previously stored title unchanged.
     */
    fun setToolbarTitle(menuItem: MenuItem, drawerItem: NavigationDrawerItem) {
        val key = drawerItem.titlePrefKey
        val title = menuItem.label
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(title)) {
            setString(key, title)
        }
    }

    /**
     * LOADED means a menu was available, CHANGED means a newly saved response has menu items, and
     * FAILED means a saved response lacked items or all retries failed.
     */
    enum class MenuViewState {
        LOADED, FAILED, LOADING, CHANGED
    }

    companion object {
        /**
         * Name of the encrypted preferences file that holds the fallback links, the stored menu
         * metadata and the toolbar titles.
         */
        private const val RIDER_CONFIGURATION_PREFS =
            "via.rider.repository.RIDER_CONFIGURATION_PREFS"
        private const val RIDER_CONFIGURATION_FAQ_LINK =
            "via.rider.repository.RIDER_CONFIGURATION_FAQ_LINK"
        private const val RIDER_CONFIGURATION_PRIVACY_POLICY_LINK =
            "via.rider.repository.RIDER_CONFIGURATION_PRIVACY_POLICY_LINK"
        private const val RIDER_CONFIGURATION_TERMS_OF_USE_LINK =
            "via.rider.repository.RIDER_CONFIGURATION_TERMS_OF_USE_LINK"
        private const val RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK =
            "via.rider.repository.RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK"
        /**
         * Key of the menu metadata object that getMenuMetadata reads when no configuration is
         * cached.
         */
        private const val RIDER_CONFIGURATION_MENU_METADATA =
            "via.rider.repository.RIDER_CONFIGURATION_MENU_METADATA"

        /**
         * Public preference keys under which toolbar titles are read by getToolbarTitle.
         */
        const val ADD_WEB_TICKETS_TOOLBAR_TITLE = "via.rider.repository.ADD_WEB_TICKETS_TOOLBAR_TITLE"
        const val BILLING_TOOLBAR_TITLE = "via.rider.repository.BILLING_TOOLBAR_TITLE"
        const val CONCESSIONS_TOOLBAR_TITLE = "via.rider.repository.CONCESSIONS_TOOLBAR_TITLE"
        const val HELP_CENTER_TOOLBAR_TITLE = "via.rider.repository.HELP_CENTER_TOOLBAR_TITLE"
        const val HISTORY_TOOLBAR_TITLE = "via.rider.repository.HISTORY_TOOLBAR_TITLE"
        const val INBOX_TOOLBAR_TITLE = "via.rider.repository.INBOX_TOOLBAR_TITLE"
        const val MY_NEXT_JOURNEYS_TOOLBAR_TITLE = "via.rider.repository.MY_NEXT_JOURNEYS_TOOLBAR_TITLE"
        const val PROMO_CODES_TOOLBAR_TITLE = "via.rider.repository.PROMO_CODES_TOOLBAR_TITLE"
        const val PURCHASE_WEB_TICKETS_TOOLBAR_TITLE = "via.rider.repository.PURCHASE_WEB_TICKETS_TOOLBAR_TITLE"
        const val RIDE_CREDIT_TOOLBAR_TITLE = "via.rider.repository.RIDE_CREDIT_TOOLBAR_TITLE"
        const val SCAN_TICKET_TOOLBAR_TITLE = "via.rider.repository.SCAN_TICKET_TOOLBAR_TITLE"
        const val SHARE_TOOLBAR_TITLE = "via.rider.repository.SHARE_TOOLBAR_TITLE"
        const val TICKETS_TOOLBAR_TITLE = "via.rider.repository.TICKETS_TOOLBAR_TITLE"
        const val VIAPASS_TOOLBAR_TITLE = "via.rider.repository.VIAPASS_TOOLBAR_TITLE"
        const val WEB_TICKETS_TOOLBAR_TITLE = "via.rider.repository.WEB_TICKETS_TOOLBAR_TITLE"
        const val FAVORITES_TOOLBAR_TITLE = "via.rider.repository.FAVORITES_TOOLBAR_TITLE"

        /**
         * Each default has one %s that String.format replaces with the server base URL as given.
         * The base URL needs a trailing slash, because the path is appended without adding one.
         */
        const val DEFAULT_TERMS_OF_USE_URL = "%saccount/rider/legal/terms/get"
        const val DEFAULT_SUBSCRIPTION_TERMS_OF_SERVICE_URL =
            "%saccount/rider/legal/subscription/get"
        const val DEFAULT_PRIVACY_POLICY_URL = "%saccount/rider/legal/privacy/get"
        const val DEFAULT_RIDER_FAQ_URL = "%saccount/rider/faq/get"
    }
}
