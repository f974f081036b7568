/*
 * Drives the splash screen's startup loading as a cold flow of SplashState values that only runs
 * when collected. Control first branches on whether the user is authenticated, and each branch
 * checks connectivity before any fetch. Each branch then fetches the city for the last known
 * location. Logged-out users load rider configuration, feature toggles and the flexity reader
 * config on coroutines started in the caller's scope. Logged-in users get their data from
 * LoadLoggedInUserDataUseCase, whose result picks the exit point. Every path that returns normally
 * ends on a SplashStateComplete naming the login or home screen.
 */
package via.rider.features.splash.usecase

import android.location.Location
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import via.rider.ViaRiderApplication
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase
import via.rider.features.splash.exceptions.SplashConnectionException
import via.rider.features.splash.ui.ExitPoint
import via.rider.features.splash.ui.SplashState
import via.rider.features.splash.usecase.data.GetCityForSplashUseCase
import via.rider.features.splash.usecase.data.GetFeatureTogglesForSplashUseCase
import via.rider.features.splash.usecase.data.GetFlexityReaderConfigForSplashUseCase
import via.rider.features.splash.usecase.data.GetRiderConfigurationForSplashUseCase
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.location.toViaLatLng
import via.rider.frontend.error.AuthError
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ConnectivityUtils
import via.rider.model.ProposalDeeplink
import via.rider.util.ViaLocationProvider

class LoadSplashUseCase @Inject constructor(
    private val application: ViaRiderApplication,
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
    private val viaLocationProvider: ViaLocationProvider,
    private val getCityForSplashUseCase: GetCityForSplashUseCase,
    private val getRiderConfigurationForSplashUseCase: GetRiderConfigurationForSplashUseCase,
    private val getFlexityReaderConfigForSplashUseCase: GetFlexityReaderConfigForSplashUseCase,
    private val getFeatureTogglesForSplashUseCase: GetFeatureTogglesForSplashUseCase,
    private val loadLoggedInUserDataUseCase: LoadLoggedInUserDataUseCase,
) {
    val logger: ViaLogger = ViaLogger.getLogger(LoadSplashUseCase::class.java)

    /**
     * Both branches of execute call this before any fetch; on false they emit a
     * SplashConnectionException and stop.
     */
    private fun checkInternetConnection(): Boolean {
        return ConnectivityUtils.isConnected(application)
    }

    /**
     * With no last known location, null is passed on as the city lookup's location; the lookup's
     * return value is not used here.
     */
    private suspend fun fetchLocationAndCity() {
        val lastKnownLocation: Location? = viaLocationProvider.getLocation()
        val initialCameraPosition: ViaLatLng? = lastKnownLocation?.toViaLatLng()
        logger.info("Fetching city data")
        getCityForSplashUseCase.execute(
            location = initialCameraPosition,
        )
    }

    /**
     * Flexity config and rider configuration start together, and feature toggles start only after
     * rider configuration has finished. A failure from any of the three is rethrown by await or
     * awaitAll, so it reaches the try in execute. The returned value is discarded by the caller.
     */
    private suspend fun getLoggedOutUserSplashData(coroutineScope: CoroutineScope): LoadResult {
        val flexityDataDeferred =
            coroutineScope.async(Dispatchers.Default) { getFlexityReaderConfigForSplashUseCase.execute() }

        val riderConfigurationDeferred =
            coroutineScope.async(Dispatchers.Default) {
                logger.info("Fetching rider configuration")
                getRiderConfigurationForSplashUseCase.execute()
            }
        // Any exception from the rider configuration fetch is rethrown here, before the toggles
        // job is created.
        riderConfigurationDeferred.await()

        val featureTogglesDeferred =
            coroutineScope.async(Dispatchers.Default) {
                getFeatureTogglesForSplashUseCase.execute()
            }

        logger.info("Fetching feature toggles and flexity config")
        // Throws as soon as either job fails, so one failure is enough to send execute to its
        // catch block.
        awaitAll(featureTogglesDeferred, flexityDataDeferred)
        return LoadResult.Error()
    }

    /**
     * The scope is only used to start the logged-out fetches, and the deeplink is only passed on
     * the logged-in path.
     */
    fun execute(
        coroutineScope: CoroutineScope,
        proposalDeeplink: ProposalDeeplink? = null,
    ): Flow<SplashState> =
        flow {
            logger.info("Fetching location data")
            if (!isUserAuthenticatedUseCase.isUserAuthenticated()) {
                logger.info("Fetching data for logged out user")
                // Emitted before the connectivity check, so a logged-out collector always gets
                // this state first and may then get a second one.
                emit(SplashState.SplashStateComplete(ExitPoint.ExitPointLoginScreen(withAutoLogin = false)))
                if (!checkInternetConnection()) {
                    emit(
                        SplashState.SplashStateComplete(
                            ExitPoint.ExitPointLoginScreen(
                                withAutoLogin = false,
                                exception = SplashConnectionException("No internet connection"),
                            ),
                        ),
                    )
                    return@flow
                }
                // Called outside the try, so an exception from the location or city lookup leaves
                // the flow instead of turning into a login-screen state.
                fetchLocationAndCity()
                try {
                    getLoggedOutUserSplashData(coroutineScope)
                } catch (e: Exception) {
                    logger.warning("Error fetching data for logged out user", e)
                    emit(
                        SplashState.SplashStateComplete(
                            ExitPoint.ExitPointLoginScreen(withAutoLogin = false, exception = e),
                        ),
                    )
                    return@flow
                }
                logger.info("Logged out user data fetched")
                // Auto login is only turned on once all three logged-out fetches have finished
                // without throwing.
                emit(SplashState.SplashStateComplete(ExitPoint.ExitPointLoginScreen(withAutoLogin = true)))
                return@flow
            }

            // Only AuthError is caught; any other exception from the connectivity check, city
            // lookup or user data load goes to the collector.
            try {
                logger.info("User is logged in, fetching data")
                if (!checkInternetConnection()) {
                    emit(
                        SplashState.SplashStateComplete(
                            ExitPoint.ExitPointHomeScreen(
                                exception = SplashConnectionException("No internet connection"),
                            ),
                        ),
                    )
                    return@flow
                }
                fetchLocationAndCity()

                // With force = false, the call may be answered from data that is already loaded,
                // depending on that use case.
                when (val result = loadLoggedInUserDataUseCase.execute(force = false, proposalDeeplink)) {
                    is LoggedInUserDataLoaded -> {
                        emit(SplashState.SplashStateComplete(ExitPoint.ExitPointHomeScreen(subServiceFlowType = result.subServiceFlowType)))
                    }

                    // Both an unauthenticated result and a plain Success send the user to the
                    // login screen without auto login.
                    UserNotAuthenticated, LoadResult.Success -> {
                        emit(SplashState.SplashStateComplete(ExitPoint.ExitPointLoginScreen(withAutoLogin = false)))
                    }

                    is LoadResult.Error -> {
                        // The error's exception is passed as the home exit point's first argument,
                        // so the home screen still opens and receives the failure.
                        emit(
                            SplashState.SplashStateComplete(
                                ExitPoint.ExitPointHomeScreen(
                                    result.exception,
                                ),
                            ),
                        )
                    }
                }
            } catch (authError: AuthError) {
                // An authentication failure during the logged-in load sends the user to login with
                // auto login on and carries the AuthError.
                emit(
                    SplashState.SplashStateComplete(
                        ExitPoint.ExitPointLoginScreen(exception = authError, withAutoLogin = true),
                    ),
                )
            }
        }

    /** Runs the whole load and returns once it has finished. */
    suspend fun executeSync(coroutineScope: CoroutineScope) = execute(coroutineScope).collect()
}
