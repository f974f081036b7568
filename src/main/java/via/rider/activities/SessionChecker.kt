package via.rider.activities

import via.rider.features.authentication.domain.AuthenticationRepositoryProvider

/** Whether the rider's session still holds: a signed-in account or a valid token. */
object SessionChecker {
    @JvmStatic
    fun isValid(): Boolean = AuthenticationRepositoryProvider.getInstance().isUserAuthenticated()
}
