/*
 * Runs the account load and then the city load, in order, on a main-thread coroutine scope that
 * the use case creates and that no screen lifecycle is tied to. invoke forwards to execute, so
 * Java callers can use either.
 */
package via.rider.features.signup.usecase

import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import via.rider.account.data_manager.AccountManager
import via.rider.features.city.usecase.UpdateCityUseCase
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.network.NetworkResult
import via.rider.infra.logging.ViaLogger

/**
 * After sign-up: loads and stores the new rider's account, then the city at the rider's location, and hands both
 * to the callback on the main thread. Nothing is handed back when either fails.
 */
class GetAccountAndCityAfterSignupUseCase @Inject constructor(
    private val accountManager: AccountManager,
    private val updateCityUseCase: UpdateCityUseCase
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later calls still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun execute(location: ViaLatLng?, onLoaded: (AccountAndCityResult) -> Unit) {
        scope.launch {
            // The account is requested with shouldSave set. A non-Success result is logged, with
            // its exception when it is a Failure, and ends the run.
            val account = accountManager.getNetwork(shouldSave = true)
            if (account !is NetworkResult.Success) {
                logger.warning("Account after sign-up failed to load", (account as? NetworkResult.Failure)?.exception)
                return@launch
            }
            // Runs only after a successful account load. A city with no cityInfo ends the run with
            // no callback and no log.
            updateCityUseCase.updateCityByLocation(location)
                .onSuccess { city -> city.cityInfo?.let { onLoaded(AccountAndCityResult(account.response, it)) } }
                .onFailure { logger.warning("City after sign-up failed to load", it) }
        }
    }

    /**
     * Lets Kotlin callers use call syntax, as the sign-up activity does through invoke from Java.
     */
    operator fun invoke(location: ViaLatLng?, onLoaded: (AccountAndCityResult) -> Unit) = execute(location, onLoaded)

    private companion object {
        val logger: ViaLogger = ViaLogger.getLogger(GetAccountAndCityAfterSignupUseCase::class.java)
    }
}
