/*
 * Exposes Hilt singleton-component bindings to code that Hilt does not construct, such as Java
 * callers and static helpers. The companion looks the entry point up on the application instance,
 * and each getter then returns whatever its binding and scope provide.
 * ViaRiderApplication.getInstance() must already return the application for the lookup to work.
 */
package via.rider

import androidx.work.WorkManager
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.rider.account.AccountRepository
import via.rider.activities.searchingfordriver.usecase.SearchingForDriverUseCase
import via.rider.analytics.AnalyticsEventFactory
import via.rider.analytics.BookingRequestTracker
import via.rider.controllers.ScanPopupStore
import via.rider.features.cancellation.use_case.CancellationReasonsGate
import via.rider.features.city.CityManager
import via.rider.features.city.usecase.UpdateCityUseCase
import via.rider.features.debug.settings.repository.DevSettingsRepository
import via.rider.features.heartbeat.HeartBeatInfoUseCase
import via.rider.features.heartbeat.HeartBeatManager
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.map.main.MainMapManager
import via.rider.features.passengers_and_luggage.PassengerAndLuggageSelectionDelegate
import via.rider.features.passengers_and_luggage.usecase.RefreshPassengerDefaultsUseCase
import via.rider.features.service_area.usecase.GetCityServiceAreaUseCase
import via.rider.repository.AddressHistoryRepository
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.LocalRiderConfigurationRepository
import via.rider.repository.NotesRepository
import via.rider.repository.RideProposalRepository
import via.rider.repository.RideRepository
import via.rider.repository.ShareConfigurationRepository
import via.rider.viewmodel.mapactivity.GetReadyForBookingStateUseCase
import via.rider.viewmodel.mapactivity.OriginDestinationSelectionRepository
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository

@EntryPoint
@InstallIn(SingletonComponent::class)
interface AppComponent {
    /**
     * Whether repeated calls return the same object depends on the scope of each binding, not on
     * this interface.
     */
    fun getControllerWrapper(): via.rider.controllers.ScanPopupStore
    fun getRideRepository(): RideRepository
    fun getRideProposalRepository(): via.rider.repository.RideProposalRepository
    fun getShareConfigurationRepository(): via.rider.repository.ShareConfigurationRepository
    fun getAnalyticsEventFactory(): via.rider.analytics.AnalyticsEventFactory
    fun getAccountRepository(): AccountRepository
    fun getWorkManager(): WorkManager
    fun getNotesRepository(): NotesRepository
    fun getCityServiceAreaUseCase(): GetCityServiceAreaUseCase
    fun getRefreshPassengerDefaultsUseCase(): RefreshPassengerDefaultsUseCase
    fun getPassengersAndLuggageRepository(): PassengerAndLuggageSelectionDelegate
    fun getCityHandler(): CityManager
    fun getMapMainHandler(): MainMapManager
    fun getUpdateCityUseCase(): UpdateCityUseCase
    fun getHeartBeatCollector(): HeartBeatManager
    fun getHeartBeatHandler(): HeartbeatInfoRepository
    fun getHeartBeatStatus(): HeartBeatInfoUseCase
    fun getAddressHistoryRepository(): AddressHistoryRepository
    fun getDebugSettingsRepository(): DevSettingsRepository
    fun getGetReadyForBookingStateUseCase(): GetReadyForBookingStateUseCase
    fun getLocalFeatureToggleRepository(): LocalFeatureToggleRepository
    fun getCancellationUseCase(): CancellationReasonsGate
    fun getLocalRiderConfigurationRepository(): LocalRiderConfigurationRepository
    /**
     * This and getOriginDestinationSelectionRepository return the same binding type, so both
     * resolve through one provider.
     */
    fun getMapActivityHandler(): OriginDestinationSelectionRepository
    fun getOriginDestinationSelectionRepository(): OriginDestinationSelectionRepository
    /**
     * Despite its name, this returns the user-selection repository, not a state object.
     */
    fun getMapActivityState(): OriginDestinationUserSelectionRepository
    fun getAnalyticsTracker(): BookingRequestTracker
    fun getSearchingForDriverUseCase(): SearchingForDriverUseCase

    companion object {
        @JvmStatic
        fun getAppComponent(): AppComponent {
            // EntryPoints.get resolves this interface against the singleton component attached to
            // the application object.
            return EntryPoints.get(ViaRiderApplication.getInstance(), AppComponent::class.java)
        }

        @JvmStatic
        fun getInstance(): AppComponent = getAppComponent()

        @JvmStatic
        fun getComponent(): AppComponent = getAppComponent()
    }
}
