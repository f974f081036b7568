package via.rider.features.splash.usecase.data

import via.rider.features.splash.usecase.GetAndCacheAccountUseCase

class GetAccountForSplashUseCase(
    private val getAndCacheAccountUseCase: GetAndCacheAccountUseCase,
) {
    /** True when the account was fetched and cached. */
    suspend fun execute(): Boolean = getAndCacheAccountUseCase().isSuccess
}
