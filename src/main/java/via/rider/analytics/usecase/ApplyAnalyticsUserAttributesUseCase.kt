/*
 * Keeps an AnalyticsManager's user attributes in step with city, account, device and location
 * data. Calling invoke launches collectors on the injected scope for the city and account flows,
 * applies device attributes once before returning, and launches one delayed location read. Each
 * flow emission is turned into a map, and a map is only applied when it differs from the previous
 * one. The city path keeps state across emissions so the last positive city id survives later
 * invalid ids. Each call to invoke launches new coroutines, so calling it twice runs every path
 * twice.
 */
package via.rider.analytics.usecase

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import via.analytics.tracker.appsflyer.provider.AppsflyerProvider
import via.analytics.tracker.base.AnalyticsManager
import via.analytics.tracker.event.AnalyticsBooleanType
import via.analytics.tracker.event.AnalyticsEventUtils
import via.rider.account.data_manager.AccountData
import via.rider.account.data_manager.AccountManager
import via.rider.activities.RiderActivity
import via.rider.features.authentication.domain.GetUserIdUseCase
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManager
import via.rider.features.common.usecase.GetCrossPlatformAppIdUseCase
import via.rider.features.tenant.TenantRepository
import via.rider.features.user_engagement.core.UserEngagementTracker
import via.rider.frontend.entity.location.CityInfo
import via.rider.infra.utils.AccessibilityUtils
import via.rider.util.ClientUtil
import via.rider.util.ProfileUtils

class ApplyAnalyticsUserAttributesUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val accountManager: AccountManager,
    private val getUserIdUseCase: GetUserIdUseCase,
    private val cityManager: CityManager,
    private val tenantRepository: TenantRepository,
    private val isAppsflyerEnabledUseCase: AppsflyerFeatureToggle,
    private val getAnalyticsUserIdentifierUseCase: UserEngagementTracker,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val getCrossPlatformAppIdUseCase: GetCrossPlatformAppIdUseCase,
    private val scope: CoroutineScope,
) {

    companion object {
        /**
         * Five seconds converted to 5000 ms.
         */
        private val invalidateDelayMillis = TimeUnit.SECONDS.toMillis(5)
        /**
         * Used as the wait before the one-off location read.
         */
        internal fun getDebounceMillis(): Long = invalidateDelayMillis
    }

    /**
     * The city, user and location paths only launch coroutines, while the device path runs
     * synchronously, so device attributes are applied before invoke returns.
     */
    operator fun invoke(analyticsManager: AnalyticsManager) {
        observeAttributesCityData(analyticsManager)
        observeAttributesUserData(analyticsManager)
        observeAttributesDeviceData(analyticsManager)
        observeAttributesLocationData(analyticsManager)
    }

    private fun observeAttributesCityData(analyticsManager: AnalyticsManager) {
        scope.launch {
            // Last emitted attributes, used to keep the last valid city id
            var lastCityAttributes: Map<String, Any> = HashMap()
            // The map step updates lastCityAttributes for every emission, including maps that
            // distinctUntilChanged then drops, so the remembered city id always comes from the
            // latest emission.
            cityManager.cityInfoFlow
                .map { cityInfo ->
                    buildCityAttributes(cityInfo, lastCityAttributes).also { lastCityAttributes = it }
                }
                .distinctUntilChanged()
                .collect { attrs ->
                    analyticsManager.applyUserAttributes(attrs)
                }
        }
    }

    private fun observeAttributesUserData(analyticsManager: AnalyticsManager) {
        scope.launch {
            // The map also reads payment method, persona, rider id and JWT state at emission time,
            // so those values are only refreshed when the account flow emits.
            accountManager.accountFlow
                .map { accountData -> buildUserAttributes(accountData) }
                .distinctUntilChanged()
                .collect { attrs ->
                    analyticsManager.applyUserAttributes(attrs)
                }
        }
    }

    private fun observeAttributesDeviceData(analyticsManager: AnalyticsManager) {
        // These values are read once per invoke call and are not observed afterwards.
        val crossPlatformAppId = getCrossPlatformAppIdUseCase()
        val fontScale = context.resources?.configuration?.fontScale
        val voiceoverOn = AccessibilityUtils.isVoiceOverEnabled(context)

        // The Appsflyer uid is only looked up when the toggle is enabled; otherwise the
        // appsflyer_uid key is left out.
        val appsflyerUid = if (isAppsflyerEnabledUseCase.isEnabled()) {
            AppsflyerProvider(context).getAppsflyerUid()
        } else {
            null
        }

        // DEVICEID goes in as a super attribute, separate from the user attributes applied below.
        analyticsManager.setSuperAttributes(
            mapOf(
                "DEVICEID" to ClientUtil.getDeviceId(context),
            ),
        )

        val deviceAttrs = mutableMapOf<String, Any>(
            "tenant" to tenantRepository.getTenantId(),
            "is_voiceover_on" to voiceoverOn,
        )
        // The map holds non-null values only, so each optional value adds its key only when
        // present, for example no font_scale when resources are null.
        fontScale?.let { deviceAttrs["font_scale"] = it }
        appsflyerUid?.let { deviceAttrs["appsflyer_uid"] = it }
        crossPlatformAppId?.let { deviceAttrs["cross_platform_app_id"] = it }

        analyticsManager.applyUserAttributes(deviceAttrs)
    }

    private fun observeAttributesLocationData(analyticsManager: AnalyticsManager) {
        scope.launch {
            // The location is read once, 5000 ms after invoke, and later moves are not reported by
            // this path.
            delay(getDebounceMillis())
            val currentLatLng = RiderActivity.getCurrentLocation()
            val locationAttrs = mapOf<String, Any?>(
                "current_lat" to currentLatLng.lat,
                "current_lng" to currentLatLng.lng,
            )
            analyticsManager.applyUserAttributes(locationAttrs)
        }
    }

    /**
     * Constructs city-related analytics attributes based on the provided [cityInfo].
     *
     * This function maintains a "last valid city id" by reading it from [lastCityAttributes] when the current city id is not valid,
     * ensuring that only valid city ids (greater than 0) are persisted.
     *
     * - If the city id is valid (>0), attributes for the latest city id and this value as the last valid city id are added.
     * - If the city id is invalid (<=0), the previous valid city id (if any) is preserved and included in the attributes.
     *
     * @param cityInfo Current city information used to extract the latest city id, which may be null.
     * @param lastCityAttributes A map holding the last persisted set of city-related attributes (used to retain the last valid city id).
     * @return A [HashMap] containing city-related attributes including the current and possibly last valid city id.
     */
    private fun buildCityAttributes(
        cityInfo: CityInfo?,
        lastCityAttributes: Map<String, Any>,
    ): HashMap<String, Any> {
        // A missing city becomes Long.MIN_VALUE, which is still written as city_id.
        val currentCityId = cityInfo?.cityId ?: Long.MIN_VALUE
        // A positive id wins; otherwise the previous last_valid_city_id is reused. For example,
        // ids 7 and then null give city_id Long.MIN_VALUE with last_valid_city_id 7. If no earlier
        // map holds a Long, the key is omitted.
        val lastValidCityId =
            currentCityId.takeIf { it > 0 } ?: (lastCityAttributes["last_valid_city_id"] as? Long)

        return hashMapOf<String, Any>().apply {
            this["city_id"] = currentCityId
            lastValidCityId?.let {
                this["last_valid_city_id"] = it
            }
        }
    }

    private fun buildUserAttributes(accountData: AccountData): Map<String, Any> {
        val riderAccount = accountData.value?.riderAccount
        // With no active payment method the value is the literal text "null", while a missing
        // persona gives an empty string.
        val activeMethodName = ProfileUtils.getActivePaymentMethod()?.paymentMethod?.serverName ?: "null"
        val profileType = ProfileUtils.getActivePersona()?.personaType?.name ?: ""
        val activeViapass = riderAccount?.activeSubscription
        val riderId = getUserIdUseCase()
        val customerId = getAnalyticsUserIdentifierUseCase.getAnalyticsUserIdentifier()?.customerId

        // active_viapass is formatted as a Y/N value, and is_jwt_authenticated is stored as the
        // text "true" or "false".
        val userProperties = mutableMapOf<String, Any>(
            "default_pm_type" to activeMethodName,
            "profile_type" to profileType,
            "active_viapass" to
                AnalyticsEventUtils.toBooleanValue(activeViapass != null, AnalyticsBooleanType.YN),
            "is_jwt_authenticated" to
                isUserJwtAuthenticatedUseCase().toString(),
        )

        // First and last name are written as empty strings when missing, but phone and email are
        // left out when absent, and email is also left out when empty.
        riderAccount?.riderProfile?.let { riderProfile ->
            userProperties["first_name"] = riderProfile.name?.firstName.orEmpty()
            userProperties["last_name"] = riderProfile.name?.lastName.orEmpty()
            riderProfile.contact?.phoneDetails?.e164Format?.let { phone ->
                userProperties["phone"] = phone
            }
            riderProfile.contact?.email?.takeIf { it.isNotEmpty() }?.let { email ->
                userProperties["email"] = email
            }
        }

        activeViapass?.title?.let { text ->
            userProperties["active_viapass_name"] = text
        }

        riderId?.let { userProperties["rider_id"] = it }
        // The same customer id is written under two keys, the second with a literal dollar-sign
        // prefix.
        customerId?.let {
            userProperties["customer_id"] = it
            userProperties["\$braze_external_id"] = it
        }

        // distinctUntilChanged in the account path compares these maps by content equality.
        return userProperties
    }
}
