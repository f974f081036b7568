/*
 * Declares the account operations that callers use: a StateFlow with the current account, local
 * updates to the profile, the rider account and the personas, network fetches and a persona
 * switch. Instances come from the companion. It resolves them through the Hilt entry point, so
 * code outside constructor injection can still obtain the bound AccountManager. A fetch can run as
 * a suspend call or deliver its result to callbacks.
 */
package via.rider.account.data_manager

import kotlinx.coroutines.flow.StateFlow

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.person.PersonaInfo
import via.rider.frontend.entity.person.Personas
import via.rider.frontend.entity.rider.RiderAccount
import via.rider.frontend.entity.rider.RiderProfile
import via.rider.frontend.network.NetworkResult
import via.rider.frontend.response.ChoosePersonaResponse
import via.rider.frontend.response.GetAccountResponse
import via.rider.infra.frontend.RetryPolicy
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.model.RequestFailureInvestigation

interface AccountManager {

    companion object {
        /**
         * get and getInstance behave the same; each call does a fresh entry-point lookup through
         * AccountManagerFactory.
         */
        @JvmStatic
        fun get(): AccountManager = AccountManagerFactory.createAccountManager()

        @JvmStatic
        fun getInstance(): AccountManager = get()
    }

    /**
     * getData returns this flow's current value; collectors see every published replacement.
     */
    val accountFlow: StateFlow<AccountData>

    fun updateRiderProfile(riderProfile: RiderProfile)

    fun clearAccount()

    fun isAccountValid(): Boolean

    fun updateRiderAccount(riderAccount: RiderAccount)

    /**
     * With shouldSave true, a successful response also replaces the stored account and the flow
     * value. Null city or client details are left for the implementation to fill in.
     */
    suspend fun getNetwork(
        shouldSave: Boolean = true,
        cityId: Long? = null,
        clientDetails: ClientDetails? = null,
        retryPolicy: RetryPolicy? = null,
        failureInvestigation: RequestFailureInvestigation? = null
    ): NetworkResult<GetAccountResponse>

    /**
     * Runs the same fetch without suspending and hands the result to exactly one of the two
     * callbacks.
     */
    fun getNetworkAsync(
        shouldSave: Boolean = true,
        cityId: Long? = null,
        clientDetails: ClientDetails? = null,
        retryPolicy: RetryPolicy? = null,
        failureInvestigation: RequestFailureInvestigation? = null,
        onSuccess: (NetworkResult.Success<GetAccountResponse>) -> Unit,
        onFailed: (NetworkResult.Failure<GetAccountResponse>) -> Unit
                    )

    /**
     * The outcome is reported only through the two listeners, not through a return value.
     */
    fun choosePersona(
        credentials: WhoAmI?,
        cityId: Long,
        clientDetails: ClientDetails,
        activePersona: PersonaInfo?,
        chosenPersona: PersonaInfo,
        accessFromScreen: AccessFromScreenEnum,
        responseListener: ResponseListener<ChoosePersonaResponse>,
        errorListener: ErrorListener
    )

    fun updatePersonas(personas: Personas)

    fun getData(): AccountData

    fun updateAccount(data: GetAccountResponse)

}
