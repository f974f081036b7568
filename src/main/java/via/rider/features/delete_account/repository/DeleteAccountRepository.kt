/*
 * Sends delete and re-delete account requests to the backend, and can wipe the account stored on
 * the device. Both request methods build their credentials the same way, take the city id of the
 * current city and the client details, and send the request with the caller's listeners, so
 * results arrive only through those callbacks. The static getInstance lets code that is not
 * injected reach the instance Hilt provides.
 */
package via.rider.features.delete_account.repository

import javax.inject.Inject

import via.rider.account.AccountRepository
import via.rider.account.data_manager.AccountDataHelper
import via.rider.account.data_manager.AccountManager
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManager
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.request.account.DeleteAccountRequest
import via.rider.frontend.request.account.ReDeleteAccountRequest
import via.rider.frontend.response.account.DeleteAccountResponse
import via.rider.frontend.response.account.ReDeleteAccountResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.util.ClientUtil

class DeleteAccountRepository @Inject constructor(
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val cityManager: CityManager,
    private val clientUtil: ClientUtil,
    private val accountManager: AccountManager
) {

    fun deleteAccount(
        responseListener: ResponseListener<DeleteAccountResponse>?,
        errorListener: ErrorListener?
    ) {
        // With a JWT session no WhoAmI credentials are sent; otherwise the stored credentials are
        // used, or null when none are stored. A missing current city likewise sends a null city
        // id.
        val credentials = if (isUserJwtAuthenticatedUseCase.isAuthenticated()) null else accountRepository.credentials.orElse(null) as WhoAmI?
        DeleteAccountRequest(
            credentials,
            cityManager.getCurrentCity()?.cityId,
            clientUtil.getClientDetails(),
            responseListener,
            errorListener
        ).send()
    }

    /** Drops the account kept on this device, as after an auth error; no request is sent. */
    fun deleteAccount() {
        accountRepository.drop()
        accountManager.clearAccount()
    }

    fun reDeleteAccount(
        responseListener: ResponseListener<ReDeleteAccountResponse>? = null,
        errorListener: ErrorListener? = null
    ) {
        // Uses the same credential and city rules as deleteAccount. This request also carries the
        // account data read from accountManager, and its listeners default to null so it can be
        // sent without callbacks.
        val credentials = if (isUserJwtAuthenticatedUseCase.isAuthenticated()) null else accountRepository.credentials.orElse(null) as WhoAmI?
        ReDeleteAccountRequest(
            credentials,
            cityManager.getCurrentCity()?.cityId,
            AccountDataHelper.getAccountData(accountManager),
            clientUtil.getClientDetails(),
            responseListener,
            errorListener
        ).send()
    }

    companion object {
        /**
         * Get the DeleteAccountRepository provided by the Hilt entry point
         *
         * @return The DeleteAccountRepository instance
         */
        @JvmStatic
        fun getInstance(): DeleteAccountRepository {
            return DeleteAccountRepositoryEntrypoint.getRepository()
        }
    }
}
