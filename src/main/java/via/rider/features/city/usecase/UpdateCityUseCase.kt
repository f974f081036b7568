package via.rider.features.city.usecase

import io.sentry.Sentry
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import via.rider.Constants.AppConstants
import via.rider.account.data_manager.AccountManager
import via.rider.account.AccountRepository
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManager
import via.rider.features.city.RemoteCityRepository
import via.rider.features.common.repository.CommonDataRepository
import via.rider.features.common.repository.RemoteRiderConfigurationRepository
import via.rider.features.passengers_and_luggage.usecase.RefreshPassengerDefaultsUseCase
import via.rider.features.service_area.mapper.ServiceAreaResponseMapper
import via.rider.features.service_area.repo.polygons.LocalPolygonsRepository
import via.rider.features.service_area.repo.polygons.RemotePolygonsRepository
import via.rider.features.service_area.viewmodel.PolygonsUpdateDelegate
import via.rider.features.splash.usecase.RemoteShareConfigurationsRepository
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.frontend.entity.location.CityInfo
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.error.AuthError
import via.rider.frontend.response.FeatureTogglesResponse
import via.rider.frontend.response.GetAccountResponse
import via.rider.frontend.response.GetCityResponse
import via.rider.frontend.response.GetRiderConfigurationResponse
import via.rider.frontend.response.GetShareConfigurationsResponse
import via.rider.frontend.response.ServiceAreaResponse
import via.rider.eventbus.BusProvider
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.LocalRiderConfigurationRepository
import via.rider.repository.ShareConfigurationRepository
import via.rider.util.CitySynchronizer
import via.rider.util.ClientUtil
import javax.inject.Inject

/**
 * Fetches and stores the configurations tied to a city: rider configuration, feature toggles, and,
 * for signed-in riders, polygons, account and share configurations.
 */
class UpdateCityUseCase @Inject constructor(
    private val riderConfigurationRepository: LocalRiderConfigurationRepository,
    private val featureToggleRepository: LocalFeatureToggleRepository,
    private val remoteFeatureTogglesRepository: CommonDataRepository,
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val shareConfigurationRepository: ShareConfigurationRepository,
    private val cityRepository: CityManager,
    // Polygons and Map Data
    private val polygonsUpdateDelegate: PolygonsUpdateDelegate,
    private val serviceAreaMapper: ServiceAreaResponseMapper,
    private val clientUtil: ClientUtil,
    private val busProvider: BusProvider,
    private val remoteRiderConfigurationRepository: RemoteRiderConfigurationRepository,
    private val localRiderConfigurationRepository: LocalRiderConfigurationRepository,
    private val remotePolygonsRepository: RemotePolygonsRepository,
    private val localPolygonsRepository: LocalPolygonsRepository,
    private val subServiceSelectorRepository: SubServiceRepository,
    private val accountManager: AccountManager,
    private val remoteShareConfigurationsRepository: RemoteShareConfigurationsRepository,
    private val refreshPassengerDefaultsUseCase: RefreshPassengerDefaultsUseCase,
    private val remoteCityRepository: RemoteCityRepository,
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
) {
    private val logger = ViaLogger.getLogger(UpdateCityUseCase::class.java)

    /**
     * Only the city info from the response is stored.
     */
    private fun saveCityInfo(cityResponse: GetCityResponse) {
        cityRepository.saveCity(cityResponse.cityInfo)
    }

    /**
     * Fetch city configurations, store the loaded responses and forward every callback to [listener].
     */
    fun fetchCityConfigurations(
        currentCityId: Long, updatedCity: CityInfo?,
        isMenuExist: Boolean, isAuthorizationFlow: Boolean, listener: CitySynchronizer.CityConfigurationListener?
    ) {
        // A JWT-authenticated user sends null credentials. Otherwise the stored credentials are
        // sent, or null when none exist.
        CitySynchronizer.synchronizeCity(
            if(isUserJwtAuthenticatedUseCase.isAuthenticated()) null else accountRepository.getCredentials().orElse(null),
            clientUtil.getClientInfo(),
            currentCityId,
            updatedCity?.cityId,
            object : CitySynchronizer.CityConfigurationListener {
                override fun onShareConfigurationsLoaded(response: GetShareConfigurationsResponse) {
                    shareConfigurationRepository.save(response)
                    listener?.onShareConfigurationsLoaded(response)
                }

                override fun onRiderConfigurationLoaded(response: GetRiderConfigurationResponse) {
                    riderConfigurationRepository.save(response)
                    listener?.onRiderConfigurationLoaded(response)
                }

                override fun onServiceAreasError(apiError: APIError?) {
                    listener?.onServiceAreasError(apiError)
                }

                override fun onAccountLoaded(response: GetAccountResponse) {
                    // The account response is posted on the bus first, then forwarded to the
                    // listener.
                    busProvider.post(response)
                    listener?.onAccountLoaded(response)
                }

                override fun onServiceAreasLoaded(response: ServiceAreaResponse) {
                    // The mapped service areas replace the current polygon state before the
                    // listener is notified.
                    polygonsUpdateDelegate.polygonsState().value = serviceAreaMapper(response)
                    listener?.onServiceAreasLoaded(response)
                }

                override fun onFeatureTogglesLoaded(response: FeatureTogglesResponse) {
                    featureToggleRepository.save(response)
                    listener?.onFeatureTogglesLoaded(response)
                }

                override fun onRiderConfigurationError(apiError: APIError) {
                    // AuthError never marks the rider configuration as failed. Other errors do so
                    // only once their retries are exhausted. The listener is told of every error
                    // either way.
                    if (apiError !is AuthError) {
                        if (apiError.isFinishedRetries()) {
                            riderConfigurationRepository.onAllRetriesFailed()
                        }
                    }
                    listener?.onRiderConfigurationError(apiError)
                }
            },
            isMenuExist, isAuthorizationFlow, null
        )
    }

    /**
     * Synchronize configurations for a specific city in parallel.
     *
     * Rider configurations and feature toggles for the given [validCity] are fetched as concurrent operations. When
     * this is not an authorization flow and the user is authenticated, polygons, the account and share configurations
     * are fetched concurrently as well. The method returns a Result that indicates success or failure of the overall
     * synchronization. If an exception occurs, it is captured in the Result; a cancellation is rethrown. A special case
     * exists where the city ID is the no-city ID: the rider configuration is fetched and saved, and then an
     * IllegalStateException is thrown.
     *
     * @param validCity The domain representation of the city to synchronize data for.
     * @param refreshPassengerDefaults Whether passenger defaults are refreshed after user information was synchronized.
     * @return Result<Unit> - wrapping success (Unit) or failure (an exception describing what went wrong).
     */
    suspend fun syncConfigurationsForCity(
        validCity: CityInfo,
        isAuthorizationFlow: Boolean,
        refreshPassengerDefaults: Boolean = true
    ): Result<Unit> {
        // The start time is taken before the context switch, so the logged duration includes
        // dispatch and every fetch.
        val startTime = System.currentTimeMillis()

        logger.info("Starting city configurations update for cityId: ${validCity.cityId}")

        val transaction = Sentry.startTransaction(
            "syncConfigurationsForCity",
            isAuthorizationFlow.toString()
        )

        return runCatching {
            withContext(Dispatchers.IO) {
                // Get city ID first
                val cityId = validCity.cityId

                // The rider configuration for the no-city ID is still saved before the throw.
                // runCatching turns the throw into a failed Result, so callers never see it
                // thrown.
                if (cityId == AppConstants.NO_ID) {
                    // Handle the no-city ID: fetch and save the rider configuration, then fail with IllegalStateException.
                    val globalConfig = remoteRiderConfigurationRepository.awaitConfig(cityId)
                    riderConfigurationRepository.save(globalConfig)
                    throw IllegalStateException("Invalid city ID: $cityId")
                }

                // Launch async operations for rider configuration and feature toggles
                val riderConfigDeferred = async { remoteRiderConfigurationRepository.awaitConfig(cityId) }
                val featureTogglesDeferred = async { remoteFeatureTogglesRepository.getFeatureToggles(cityId) }

                // User information is synchronized only outside the authorization flow and for an authenticated user.
                val shouldSyncUserPrivateInformation = !isAuthorizationFlow && isUserAuthenticatedUseCase.isAuthenticated()
                // The sub-service ID is read once. The same value keys both the polygon fetch and
                // the saved polygons.
                if (shouldSyncUserPrivateInformation) {
                    // Get selected sub-service ID need only for polygons
                    val selectedSubServiceId = subServiceSelectorRepository.getSelectedSubServiceId()

                    // Launch async operations for polygons, account and share configuration
                    val polygonsDeferred = async { remotePolygonsRepository.getPolygons(selectedSubServiceId) }
                    val accountDeferred = async { accountManager.getNetwork(shouldSave = false) }
                    val shareConfigDeferred = async { remoteShareConfigurationsRepository.getShareConfigurations() }
                    // If any async child fails, the withContext scope cancels its siblings and the
                    // exception ends up in the Result. All three responses are awaited before any
                    // is stored, so none of this group is saved unless all succeed.
                    val polygonsResponse = polygonsDeferred.await()
                    val accountResponse = accountDeferred.await()
                    val shareConfig = shareConfigDeferred.await()

                    // Store the results
                    shareConfigurationRepository.save(shareConfig)
                    localPolygonsRepository.savePolygons(polygonsResponse, selectedSubServiceId)
                    accountManager.updateAccount(accountResponse.getResult())
                }

                // Steps are saved in order: user data, then feature toggles, then rider
                // configuration. If the rider configuration fails, the earlier saves are already
                // kept.
                val featureToggles = featureTogglesDeferred.await()
                featureToggleRepository.save(featureToggles)
                val riderConfig = riderConfigDeferred.await()
                localRiderConfigurationRepository.save(riderConfig)
                // Refresh passenger defaults if needed
                if (shouldSyncUserPrivateInformation && refreshPassengerDefaults) {
                    refreshPassengerDefaultsUseCase.refresh()
                }
                val endTime = System.currentTimeMillis()
                val duration = endTime - startTime
                logger.info("City configurations updated for cityId: $cityId in $duration ms. ")
            }
        }.apply {
            // The failure is only logged here. The exception stays inside the returned Result.
            if (isFailure) {
                logger.info("City configurations failed to update")
            }
        }
            .also {
                // `also` runs for both success and failure, so the transaction is always finished.
                transaction.finish()
                (it.exceptionOrNull() as? CancellationException)?.let { e -> throw e }
            }
    }

    suspend fun updateCityByLocation(location: ViaLatLng?): Result<GetCityResponse> =
        kotlin.runCatching {
            // With no stored city, NO_ID stands in, so any real city from the response differs and
            // triggers a sync.
            val oldCityId = cityRepository.getCity()?.cityId ?: AppConstants.NO_ID
            val cityResponse = remoteCityRepository.getCityByLocation(location)
            // The city is saved before the sync, and the Result of syncConfigurationsForCity is
            // discarded. A failed sync therefore still returns this city response as success.
            saveCityInfo(cityResponse)
            // Configurations are resynced only when the city actually changed.
            if (cityResponse.cityInfo?.cityId != oldCityId) {
                cityResponse.cityInfo?.let { syncConfigurationsForCity(it, isAuthorizationFlow = false) }
            }
            cityResponse
        }.onFailure { if (it is CancellationException) throw it }
}
