/*
 * Loads the data a logged-in rider needs during splash and picks the sub-service flow to start
 * with. execute checks the account first. It may then fetch auto-selector polygons to find the
 * sub-services at the user's position, triggers a heartbeat and resolves a SubServiceFlowType.
 * performBlockingRequests adds requests for that flow to the list that execute awaits. The Flexity
 * reader config starts loading in the background at the very beginning and loads again after the
 * blocking phase; accountManager is read repeatedly and must be filled by accountUseCase before
 * those reads.
 */
package via.rider.features.splash.usecase

import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import via.rider.account.data_manager.AccountManager
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase
import via.rider.features.heartbeat.HeartBeatManager
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.features.service_area.mapper.ServiceAreaResponseMapper
import via.rider.features.service_area.usecase.GetPolygonsForAutoSelectorUseCase
import via.rider.features.service_area.usecase.GetPolygonsUseCase
import via.rider.features.splash.usecase.data.GetAccountForSplashUseCase
import via.rider.features.splash.usecase.data.GetFeatureTogglesForSplashUseCase
import via.rider.features.splash.usecase.data.GetFlexityReaderConfigForSplashUseCase
import via.rider.features.splash.usecase.data.GetPoiTypesForSplashUseCase
import via.rider.features.splash.usecase.data.GetRiderConfigurationForSplashUseCase
import via.rider.features.subservices.usecase.InitSubServiceFlowTypeUseCase
import via.rider.features.subservices.usecase.ServiceAreaSubservices
import via.rider.frontend.entity.location.LatLngConverter
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.rider.services.AccountSubServices
import via.rider.frontend.response.ServiceAreaResponse
import via.rider.infra.logging.ViaLogger
import via.rider.model.ProposalDeeplink
import via.rider.util.ViaLocationProvider

class LoadLoggedInUserDataUseCase @Inject constructor(
    private val poiTypesUseCase: GetPoiTypesForSplashUseCase,
    private val riderConfigurationUseCase: GetRiderConfigurationForSplashUseCase,
    private val polygonsUseCase: GetPolygonsUseCase,
    private val polygonsForAutoSelectorUseCase: GetPolygonsForAutoSelectorUseCase,
    private val featureTogglesUseCase: GetFeatureTogglesForSplashUseCase,
    private val accountUseCase: GetAccountForSplashUseCase,
    private val flexityReaderConfigUseCase: GetFlexityReaderConfigForSplashUseCase,
    private val locationProvider: ViaLocationProvider,
    private val accountManager: AccountManager,
    private val initSubServiceFlowTypeUseCase: InitSubServiceFlowTypeUseCase,
    private val serviceAreaFromNetworkMapper: ServiceAreaResponseMapper,
    private val heartbeatInfoRepository: HeartbeatInfoRepository,
    private val heartBeatManager: HeartBeatManager,
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
) {
    companion object {
        private val logger = ViaLogger.getLogger(LoadLoggedInUserDataUseCase::class.java)
    }

    /**
     * Returns UserNotAuthenticated if the account fetch fails, leaves no account, or the
     * authentication check fails; otherwise returns LoggedInUserDataLoaded with the resolved flow
     * type. force is passed to the polygon, POI and rider configuration loads, and it also makes
     * the polygon and POI requests part of the awaited list. All async work runs as children of
     * this coroutineScope, so a failing child cancels the rest and its exception propagates out of
     * execute.
     */
    suspend fun execute(force: Boolean, proposalDeeplink: ProposalDeeplink?): LoadLoggedInUserDataResult {
        return coroutineScope {
            logger.debug("Fetching location data")
            // Null when no location is available; a null position later skips the location-based
            // sub-service lookup.
            val userLatLng = locationProvider.getLocation()?.let { LatLngConverter.toViaLatLng(it) }

            // Load Flexity reader config in background
            val flexityDataRequest = async(Dispatchers.IO) { flexityReaderConfigUseCase.execute() }

            // !! BLOCKING REQUEST !!
            logger.debug("Fetching account data")
            // accountUseCase must run before accountManager is read here; a false result and a
            // missing account both lead to the unauthenticated result.
            val validateUserAccountFlow =
                accountUseCase.execute() && accountManager.getData().account != null
            if (!validateUserAccountFlow) {
                // Awaited so that the background Flexity load has finished, and any failure in it
                // surfaces, before the early result is returned.
                flexityDataRequest.await()
                return@coroutineScope UserNotAuthenticated
            }

            // Verify the user is still authenticated
            if (!isUserAuthenticatedUseCase.isAuthenticated()) {
                flexityDataRequest.await()
                return@coroutineScope UserNotAuthenticated
            }

            // Collect the sub-services available at the user's location
            val subservicesInUserLocation = mutableSetOf<String>()
            // Yields null, and skips the polygon fetch, when there is no account,
            // activeSubServices is null, or hasMultipleActiveSubServices is false.
            val serviceArea = accountManager.getData().account?.let {
                if (AccountSubServices.hasMultipleActiveSubServices(
                        it.activeSubServices ?: return@let null
                    )
                ) {
                    logger.debug("Fetching auto selector polygons")
                    polygonsForAutoSelectorUseCase.execute(force)
                } else null
            }

            // Reflect results
            serviceArea.let {
                // A null service area returns from let, leaving subservicesInUserLocation empty.
                addSubServicesInUserLocation(it ?: return@let, userLatLng, subservicesInUserLocation)
            }

            // Requesting heartbeat
            logger.debug("Triggering heartbeat request")
            // Trigger heartbeat
            heartBeatManager.sendHeartBeatRequest(null, false)
            // Waits for the first heartbeat info that differs from the empty one
            val heartbeatInfo = async(Dispatchers.IO) {
                // Suspends until the repository emits a value other than HeartbeatInfo.empty();
                // because this deferred is in the blocking list, execute cannot finish until that
                // happens.
                heartbeatInfoRepository.heartbeatInfoFlow.first { it != HeartbeatInfo.empty() }
            }
            val blockingRequests = listOf<Deferred<*>>(
                heartbeatInfo,
                flexityDataRequest
            )

            // Evaluate sub-service flow
            val subServiceFlowType = initSubServiceFlowTypeUseCase.resolveFlowType(
                subservicesInUserLocation,
                accountManager.getData().account?.activeSubServices ?: emptyList(),
                userLatLng,
                proposalDeeplink
            )
            logger.debug("SubServiceFlowType is $subServiceFlowType")

            // Account can continue
            performBlockingRequests(blockingRequests, subServiceFlowType, force, coroutineScope = this)
                .awaitAll()

            // Blocking requests have ended, entire flow can continue
            logger.debug("await completed")

            val result = LoggedInUserDataLoaded(subServiceFlowType)

            // The coroutineScope inside waits for the launched job, so execute returns only after
            // this second Flexity config load finishes.
            performNonBlockingRequests()

            return@coroutineScope result
        }
    }

    /**
     * Adds the sub-services that ServiceAreaSubservices reports for userLatLng within the mapped
     * polygons. Nothing is added when there is no location or when the account no longer has
     * multiple active sub-services. The parameter named it is the auto-selector response.
     */
    private fun addSubServicesInUserLocation(
        it: ServiceAreaResponse,
        userLatLng: ViaLatLng?,
        subservicesInUserLocation: MutableSet<String>
    ) {
        val serviceArea = serviceAreaFromNetworkMapper.invoke(it)
        if (
            AccountSubServices.hasMultipleActiveSubServices(
                accountManager.getData().account?.activeSubServices ?: emptyList()
            ) && userLatLng != null
        ) {
            subservicesInUserLocation.addAll(
                ServiceAreaSubservices.getSubservicesForLocation(
                    polygonList = serviceArea.polygonList,
                    userLocation = userLatLng
                )
            )
        }
    }

    /**
     * Returns the incoming deferreds plus any requests for this flow, for execute to await.
     * Example: with force=false and SubServiceReady, areRequestTwoAndThreeBlocking is false and
     * the list stays [heartbeat, flexity]. With force=true or SubServiceAutoSelected it grows to
     * five entries. With SubserviceManualSelection only the rider configuration is added, giving
     * three.
     */
    private suspend fun performBlockingRequests(
        blockingRequests: List<Deferred<*>>,
        currentFlowType: SubServiceFlowType,
        force: Boolean,
        coroutineScope: CoroutineScope
    ): MutableList<Deferred<*>> {
        // A copy, so the caller's list is never mutated.
        val originalRequests = mutableListOf<Deferred<*>>()
        originalRequests.addAll(blockingRequests)

        // Decides whether the polygon and POI deferreds are returned for awaiting, and is also
        // passed to those two use cases as their argument.
        val areRequestTwoAndThreeBlocking =
            currentFlowType == SubServiceFlowType.SubServiceAutoSelected || force


        when (currentFlowType) {
            SubServiceFlowType.SubServiceReady, // Start requests
            SubServiceFlowType.SubServiceAutoSelected, // Start requests
            SubServiceFlowType.None -> { // Start requests
                // The scope waits until all three requests have completed
                val requestsTwoAndThree = kotlinx.coroutines.coroutineScope {
                    // The surrounding coroutineScope returns only after all three requests
                    // complete, so they have already finished by the check below, whichever way it
                    // goes.
                    listOf(
                        async(Dispatchers.IO) {
                            polygonsUseCase.execute(areRequestTwoAndThreeBlocking)
                        },// Start request
                        async(Dispatchers.IO) {
                            poiTypesUseCase.execute(areRequestTwoAndThreeBlocking)
                        },// Start request
                        async(Dispatchers.IO) {
                            featureTogglesUseCase.execute()
                        }// Start request
                    )
                }

                // For SubServiceReady or None without force, the finished deferreds are left out
                // of the result; their work has already run.
                if (currentFlowType != SubServiceFlowType.SubServiceAutoSelected && !force) {
                    return originalRequests
                }
                originalRequests.addAll(requestsTwoAndThree)
            }

            SubServiceFlowType.SubserviceManualSelection -> { // Start request
                originalRequests.add(
                    coroutineScope.async {
                        logger.debug("Fetching rider configuration for manual selection")
                        riderConfigurationUseCase.execute(force)
                    })
                return originalRequests
            }
        }

        return originalRequests
    }

    private suspend fun performNonBlockingRequests() {
        coroutineScope {
            launch(Dispatchers.IO) {
                flexityReaderConfigUseCase.execute()
            }
        }
    }
}
