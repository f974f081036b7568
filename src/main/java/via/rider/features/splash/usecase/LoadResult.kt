/*
 * Outcomes of loading the logged-in user's data: not authenticated, loaded with a sub-service
 * flow, or the shared Success and Error, where Error can carry its exception.
 */
package via.rider.features.splash.usecase

/** What loading the logged-in user's data ended with. */
interface LoadLoggedInUserDataResult

object UserNotAuthenticated : LoadLoggedInUserDataResult

class LoggedInUserDataLoaded(val subServiceFlowType: SubServiceFlowType) : LoadLoggedInUserDataResult

sealed class LoadResult : LoadLoggedInUserDataResult {
    object Success : LoadResult()

    class Error(val exception: Exception? = null) : LoadResult()
}
