/*
 * Builds the "browse" event for Mixpanel and Braze under analytics consent, from the rider's
 * settings and what the map offers at that moment. Each argument becomes one string parameter in
 * init. Booleans and counts go through toString(), nullable texts go through stringOrNull, and the
 * three plain strings are stored as given.
 */
package via.rider.analytics.logs.trip

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

/**
 * The home map was browsed: the rider's settings and what the map offers at that moment.
 */
class TripBrowseLog(
    hasGoogleProxy: Boolean,
    activeSubServices: Int,
    subServiceName: String?,
    destinationText: String?,
    originText: String?,
    isAnalyticsEnabled: Boolean,
    isMarketingEnabled: Boolean,
    isInServiceArea: Boolean,
    isPaymentMethodActiveOrStandby: String,
    userProfileType: String,
    servicePolygonsNumber: Int,
    isPushNotificationsEnabled: Boolean,
    source: String,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {
    override val name = "browse"

    init {
        parameters["has_google_proxy"] = hasGoogleProxy.toString()
        parameters["active_sub_services"] = activeSubServices.toString()
        parameters["sub_service_name"] = stringOrNull(subServiceName)
        parameters["destination_text"] = stringOrNull(destinationText)
        parameters["origin_text"] = stringOrNull(originText)
        parameters["is_analytics_enabled"] = isAnalyticsEnabled.toString()
        parameters["is_marketing_enabled"] = isMarketingEnabled.toString()
        parameters["is_in_service_area"] = isInServiceArea.toString()
        // Despite its Boolean-like name, this argument is a String, and it is stored under
        // "default_pm_type" unchanged.
        parameters["default_pm_type"] = isPaymentMethodActiveOrStandby
        parameters["profile_type"] = userProfileType
        parameters["service_polygons_number"] = servicePolygonsNumber.toString()
        parameters["is_push_notifications_enabled"] = isPushNotificationsEnabled.toString()
        parameters["source"] = source
    }
}
