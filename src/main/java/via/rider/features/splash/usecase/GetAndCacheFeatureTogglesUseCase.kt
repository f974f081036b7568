/*
 * Loads feature toggles from the remote repository and stores them locally, reporting the outcome
 * as a Result. A callback-based request is wrapped in a suspending call: the success and error
 * listeners share one continuation, and exactly one of them resumes it.
 */
package via.rider.features.splash.usecase

import javax.inject.Inject
import kotlinx.coroutines.suspendCancellableCoroutine
import via.rider.features.common.repository.CommonDataRepository
import via.rider.frontend.response.FeatureTogglesResponse
import via.rider.repository.LocalFeatureToggleRepository

class GetAndCacheFeatureTogglesUseCase @Inject constructor(
    private val localFeatureTogglesRepository: LocalFeatureToggleRepository,
    private val remoteFeatureTogglesRepository: CommonDataRepository,
) {
    /**
     * Suspends until a listener resumes the continuation; an error listener call makes this
     * function throw the APIError.
     */
    private suspend fun fetchFeatureToggles(): FeatureTogglesResponse =
        suspendCancellableCoroutine { continuation ->
            remoteFeatureTogglesRepository.getFeatureToggles(
                successListener = FeatureTogglesSuccessListener(continuation),
                errorListener = FeatureTogglesErrorListener(continuation),
            )
        }

    suspend fun execute(): Result<Unit> =
        try {
            val toggles = fetchFeatureToggles()
            // Runs only after a successful fetch, so a failed request never overwrites the cached
            // toggles.
            localFeatureTogglesRepository.save(toggles)
            Result.success(Unit)
        } catch (e: Throwable) {
            // Any Throwable, including the APIError rethrown by the fetch, becomes a failed Result
            // rather than escaping.
            Result.failure(e)
        }
}
