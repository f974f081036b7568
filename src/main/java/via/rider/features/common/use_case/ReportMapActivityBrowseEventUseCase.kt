/*
 * Builds one TripBrowseLog analytics event for a map browse and sends it through
 * UserEngagementTracking. report suspends until the account flow yields a usable account response.
 * It then gathers sub-service, consent, payment, notification and proposal data from the injected
 * repositories. The zone check and the polygon list arrive as lambdas, so they are evaluated only
 * when the event is built.
 */
package via.rider.features.common.use_case

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.take
import via.rider.account.data_manager.AccountManager
import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.trip.TripBrowseLog
import via.rider.analytics.utils.AnalyticsUtils
import via.rider.features.extra_passengers.di.repository.ProposalFlowHelperRepository
import via.rider.features.flexity_reader.domain.FlexityReaderConfigRepository
import via.rider.features.notifications.NotificationsManager
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.frontend.entity.location.ServicePolyline
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.RiderConsentStatusRepository
import via.rider.util.ProfileUtils
import javax.inject.Inject

class ReportMapActivityBrowseEventUseCase @Inject constructor(
    private val accountManager: AccountManager,
    private val subServiceRepository: SubServiceRepository,
    private val localFeatureToggleRepository: LocalFeatureToggleRepository,
    private val proposalFlowHelperRepository: ProposalFlowHelperRepository,
    private val consentStatusRepository: RiderConsentStatusRepository,
    private val notificationsManager: NotificationsManager,
    private val flexityReaderConfigRepository: FlexityReaderConfigRepository
) {
    suspend fun report(
        source: String,
        isInZone: () -> Boolean,
        polygonStyles: () -> List<ServicePolyline>,
    ) {
        // Accounts with a null accountResponse are skipped, so this suspends until the first
        // account that has one arrives.
        val response = accountManager.accountFlow.mapNotNull { account ->
            account.accountResponse
        }.take(1).first()

        val selectedSubServiceId = subServiceRepository.getSelectedSubServiceId()
        // Matches the selected sub-service id against the configured detailed sub-services. A
        // missing config, settings, list or match leaves the reported name null.
        val selectedSubService = flexityReaderConfigRepository.getConfig()
            ?.flexityReaderSettings
            ?.detailedSubServices
            ?.firstOrNull { it.id == selectedSubServiceId }

        // Missing active sub-services are reported as 0, and a missing active payment method as an
        // empty string. isInZone and polygonStyles are each invoked once here, so three polygons
        // give a servicePolygonsNumber of 3.
        UserEngagementTracking.trackEvent(
            TripBrowseLog(
                hasGoogleProxy = localFeatureToggleRepository.isGoogleProxyEnabled(),
                activeSubServices = response.activeSubServices?.size ?: 0,
                subServiceName = selectedSubService?.name,
                destinationText = proposalFlowHelperRepository.getDestinationText(),
                originText = proposalFlowHelperRepository.getOriginText(),
                isAnalyticsEnabled = consentStatusRepository.isAnalyticsTrackingEnabled(),
                isMarketingEnabled = consentStatusRepository.isMarketingTrackingEnabled(),
                isInServiceArea = isInZone(),
                isPaymentMethodActiveOrStandby = ProfileUtils.getActivePaymentMethod()?.paymentMethod?.serverName ?: "",
                userProfileType = AnalyticsUtils.getProfileType(),
                servicePolygonsNumber = polygonStyles().size,
                isPushNotificationsEnabled = notificationsManager.areNotificationsEnabled(),
                source = source
            )
        )
    }
}
