package via.rider.features.splash.usecase.data

import javax.inject.Inject
import via.rider.features.splash.usecase.GetAndCacheAccountUseCase

class GetAccountForSplashUseCase @Inject constructor(
    private val getAndCacheAccountUseCase: GetAndCacheAccountUseCase,
) {
    /** True when the account was fetched and cached. */
    suspend fun execute(): Boolean = getAndCacheAccountUseCase().isSuccess
}
