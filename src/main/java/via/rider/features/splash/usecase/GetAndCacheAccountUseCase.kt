/*
 * Fetches the account network through AccountManager with a true argument, returning success, or
 * any thrown exception, as a Result.
 */
package via.rider.features.splash.usecase

import javax.inject.Inject
import via.rider.account.data_manager.AccountManager

class GetAndCacheAccountUseCase @Inject constructor(
    private val accountManager: AccountManager,
) {
    suspend operator fun invoke(): Result<Unit> =
        runCatching {
            accountManager.getNetwork(true)
        }
}
