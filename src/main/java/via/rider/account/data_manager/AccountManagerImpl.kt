/*
 * Keeps the rider's account in a MutableStateFlow backed by a local AccountDataStore. The flow is
 * seeded from the cache at construction. Every write path ends in updateAccount, which saves to
 * the store and then publishes, so store and flow change together. This covers a network fetch
 * with shouldSave as well as persona, profile and rider-account updates. Fetches require
 * authentication and fill in missing city and client details. Persona switches go through
 * ChoosePersonaRequest and write the returned personas back into the account.
 */
package via.rider.account.data_manager

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton
import javax.inject.Inject
import android.content.Context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.features.authentication.domain.AuthenticationRepositoryProvider
import via.rider.features.authentication.jwt.domain.JwtEntryPoint
import via.rider.features.city.CityManager
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.person.PersonaInfo
import via.rider.frontend.entity.person.Personas
import via.rider.frontend.entity.rider.RiderAccount
import via.rider.frontend.entity.rider.RiderProfile
import via.rider.frontend.network.NetworkResult
import via.rider.frontend.request.ChoosePersonaRequest
import via.rider.frontend.response.ChoosePersonaResponse
import via.rider.frontend.response.GetAccountResponse
import via.rider.infra.frontend.RetryPolicy
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.model.RequestFailureInvestigation
import via.rider.repository.repository.RepositoriesContainer
import via.rider.util.ClientUtil
import via.rider.util.ProfileUtils

@Singleton
class AccountManagerImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val cityManager: CityManager,
    private val clientUtil: ClientUtil,
    private val heartbeatInfoRepository: HeartbeatInfoRepository
): AccountManager {

    /**
     * getNetworkAsync launches here, so its callbacks run on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * This is the local AccountDataStore, not the credentials AccountRepository that getNetwork
     * reads through RepositoriesContainer.
     */
    private val accountRepository = AccountDataStore(context)

    private val networkSource = AccountNetworkSource()

    /**
     * Only this first value carries isInitialCachedData = true; every later value carries false,
     * so collectors can tell startup cache from fresh or edited data.
     */
    override val accountFlow: MutableStateFlow<AccountData> = MutableStateFlow(
        AccountData(
            accountRepository.getCachedAccount(),
            isInitialCachedData = true
                   )
                                 )

    override fun clearAccount() {
        accountRepository.drop()
        // Publishing a null account tells collectors the account is gone after the store is
        // dropped.
        accountFlow.value = AccountData(null, isInitialCachedData = false)
    }

    override fun isAccountValid(): Boolean {
        return accountRepository.isValid()
    }

    override suspend fun getNetwork(
        shouldSave: Boolean,
        cityId: Long?,
        clientDetails: ClientDetails?,
        retryPolicy: RetryPolicy?,
        failureInvestigation: RequestFailureInvestigation?,
        ): NetworkResult<GetAccountResponse> {

        // The returned Boolean is authentication state, not a token. When it is false, an empty
        // Failure is returned and no request is made.
        val token = AuthenticationRepositoryProvider.getInstance().isAuthenticated()

        if (!token) {
            return NetworkResult.Failure()
        }

        // With JWT authentication the stored rider credentials are not sent
        val whoAmI = if (JwtEntryPoint.getDefaultProvider().isJwtEnabled()) {
            null
        } else {
            RepositoriesContainer.getInstance().accountRepository.getCredentials().orElse(null)
        }

        // For example, a null cityId with current city 5 sends 5; with no current city, -1 is
        // sent.
        val mCityId = cityId ?: cityManager.getCurrentCity()?.cityId

        // If both the argument and clientUtil give null, the !! below throws before any request.
        val mClientDetails = clientDetails ?: clientUtil.getClientDetails()

        val result = networkSource.fetchAccount(
            whoAmI,
            mCityId ?: -1L,
            mClientDetails!!,
            retryPolicy,
            failureInvestigation
        )

        // Only a success is saved, and only when shouldSave is true; a failure leaves the store
        // and flow untouched.
        result.onSuccess {
            if (shouldSave) {
                updateAccount(it.result)
            }
        }

        return result
    }

    override fun getNetworkAsync(
        shouldSave: Boolean,
        cityId: Long?,
        clientDetails: ClientDetails?,
        retryPolicy: RetryPolicy?,
        failureInvestigation: RequestFailureInvestigation?,
        onSuccess: (NetworkResult.Success<GetAccountResponse>) -> Unit,
        onFailed: (NetworkResult.Failure<GetAccountResponse>) -> Unit
                                ) {

            // Returns at once; the fetch and any save happen later on the main-dispatcher scope.
            scope.launch {
                val result = getNetwork(
                    shouldSave,
                    cityId,
                    clientDetails,
                    retryPolicy,
                    failureInvestigation
                                       )

                result.onSuccess {
                    onSuccess(it)
                }.onFailure {
                    onFailed(it)
                }
            }
    }

    override fun choosePersona(
        credentials: WhoAmI?,
        cityId: Long,
        clientDetails: ClientDetails,
        activePersona: PersonaInfo?,
        chosenPersona: PersonaInfo,
        accessFromScreen: AccessFromScreenEnum,
        responseListener: ResponseListener<ChoosePersonaResponse>,
        errorListener: ErrorListener
    ) {
        // The switch is logged before the request is sent, so it is logged even when the request
        // later fails.
        ProfileUtils.logProfileSwitch(
                activePersona,
                chosenPersona,
                accessFromScreen,
                heartbeatInfoRepository.getHeartbeatInfo().rideStatus
                                     )
        ChoosePersonaRequest(
                credentials,
                cityId,
                clientDetails,
                chosenPersona.personaId,
                {
                    // Success path: the personas are stored before the caller's listener runs.
                    onChoosePersonaResponse(responseListener, it)
                },
                {
                    errorListener.onErrorResponse(it)
                }
                            ).send()
    }

    override fun updateRiderProfile(riderProfile: RiderProfile) {
        // The response is the same object held by the current flow value. Setting the profile
        // changes it in place, and updateAccount then saves and republishes it. With no account,
        // nothing happens.
        val account = getData().value
        val riderAccount: RiderAccount? = account?.riderAccount

        riderAccount?.setRiderProfile(riderProfile)

        account?.let {
            updateAccount(it)
        }
    }

    override fun updateRiderAccount(riderAccount: RiderAccount) {
        val account = getData().value
        // As with the profile, the current response is changed in place. The call is skipped
        // entirely when there is no account.
        account?.riderAccount = riderAccount

        account?.let {
            updateAccount(it)
        }
    }

    private fun onChoosePersonaResponse(
        responseListener: ResponseListener<ChoosePersonaResponse>,
        response: ChoosePersonaResponse
    ) {
        AccountManager.get().updatePersonas(response.personas)
        // The listener is called after the personas are stored, so it sees the updated account
        // through getData.
        responseListener.onResponse(response)
    }

    override fun updatePersonas(personas: Personas) {
        val account = getData().value
        // No-op when no account is loaded; the personas are then dropped without being stored.
        account?.personas = personas

        account?.let {
            updateAccount(it)
        }
    }

    override fun getData(): AccountData {
        return accountFlow.value
    }

    override fun updateAccount(data: GetAccountResponse) {
        // The store is written before the flow changes, so a collector that reads the cache on an
        // emission finds the same data.
        accountRepository.saveAccount(data)
        accountFlow.value = AccountData(data, isInitialCachedData = false)
    }
}
