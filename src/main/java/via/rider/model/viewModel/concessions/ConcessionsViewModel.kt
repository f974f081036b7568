/*
 * Keeps a rider's concession list and publishes it through concessionsResult as loading, error and
 * success Resource states. loadConcessions and setConcession each start a ticket request and
 * attach its LiveData as a source of the mediator. Each source is detached once it reports a state
 * other than loading. Successful responses pass through updateConcessions, which puts a WAV row
 * with id "-1" at the top when wavInfo is set, logs an impression and caches the list in
 * concessionsResponse. onUpdateWavInfo changes the cached profile's wavRequired flag and sends it.
 * On success it fetches the account again to refresh wavInfo; on failure it puts the old flag
 * back.
 */
package via.rider.model.viewModel.concessions

import android.app.Application
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import hinwech.neumunster.R
import kotlinx.coroutines.launch
import via.rider.account.data_manager.AccountManager
import via.rider.analytics.logs.concessions.ConcessionListImpressionAnalyticsEvent
import via.rider.analytics.logs.concessions.ConcessionToggleChangeAnalyticsEvent
import via.rider.analytics.logs.concessions.ConcessionToggleChangeResultAnalyticsEvent
import via.rider.components.ticket.GetConcessionsTicket
import via.rider.components.ticket.SetConcessionTicket
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.rider.WavInfo
import via.rider.frontend.entity.rider.concessions.ConcessionDynamicField
import via.rider.frontend.entity.rider.concessions.ConcessionsSettings
import via.rider.frontend.network.NetworkResult
import via.rider.frontend.request.UpdateProfileRequest
import via.rider.frontend.response.BaseConcessionsResponse
import via.rider.frontend.response.GetAccountResponse
import via.rider.frontend.response.UpdateProfileResponse
import via.rider.frontend.response.concessions.GetConcessionsResponse
import via.rider.frontend.response.concessions.SetConcessionResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status
import via.rider.util.ApiErrorUtils
import via.rider.util.concessions.ConcessionUtils

@StabilityInferred(parameters = 0)
class ConcessionsViewModel constructor(application: Application) : AndroidViewModel(application) {
    /**
     * Each ticket is reused for every call; each execute call returns a new LiveData that is
     * tracked as its own source.
     */
    private val getConcessionsRequest: GetConcessionsTicket = GetConcessionsTicket()
    private val setConcessionRequest: SetConcessionTicket = SetConcessionTicket()
    /**
     * Observers of this one LiveData see results from loading the list and from toggling a
     * concession.
     */
    val concessionsResult: MediatorLiveData<Resource<BaseConcessionsResponse>> = MediatorLiveData()
    /**
     * Last successful list; loading and error states carry it so the UI can keep showing it.
     */
    var concessionsResponse: BaseConcessionsResponse? = null
        private set
    private val accountDataManager: AccountManager = AccountManager.Companion.getInstance()

    /**
     * Used only as the source field of impression analytics.
     */
    var source: String? = null
    /**
     * Decides whether updateConcessions adds or syncs the WAV row; onAccountResponse replaces it
     * with the account's value.
     */
    var wavInfo: WavInfo? = null

    /**
     * enable is sent to the server, while dynamicFields are used only to format analytics names
     * and values.
     */
    fun setConcession(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientDetails?,
        riderId: String?,
        concessionId: Int,
        enable: Boolean,
        inputFields: ArrayList<Map<String?, String?>?>?,
        dynamicFields: List<ConcessionDynamicField>
    ) {
        val setConcessionSource = setConcessionRequest.execute(
            credentials, cityId, clientDetails, riderId, concessionId, enable, inputFields
        )
        concessionsResult.addSource(
            setConcessionSource,
            object : Observer<Resource<SetConcessionResponse>> {
                override fun onChanged(data: Resource<SetConcessionResponse>) {
                    // While the request is loading the source stays attached, so further updates
                    // still arrive here.
                    if (data.status != Status.LOADING) {
                        concessionsResult.removeSource(setConcessionSource)
                    }
                    when (data.status) {
                        Status.LOADING -> {
                            // Loading keeps the cached list, so the screen does not go empty while
                            // a toggle is in flight.
                            concessionsResult.setValue(Resource.loading<BaseConcessionsResponse>(concessionsResponse))
                        }

                        Status.ERROR -> {
                            val error = data.error
                            // With a null error neither analytics nor a new state is sent, so
                            // concessionsResult stays on its last LOADING value.
                            if (error != null) {
                                // The concession name comes from the cached list via
                                // ConcessionUtils.indexOfConcession, because the failed request
                                // returned no list.
                                AnalyticsEntryPoint.get().analyticsTracker().track(
                                    ConcessionToggleChangeResultAnalyticsEvent(
                                        if (concessionsResponse?.concessionsSettings != null)
                                            concessionsResponse!!.concessionsSettings
                                                ?.get(
                                                    ConcessionUtils.indexOfConcession(
                                                        concessionsResponse?.concessionsSettings, concessionId
                                                    )
                                                )?.name
                                        else null,
                                        ConcessionUtils.formatWavEnabled(enable),
                                        "fail",
                                        ConcessionUtils.formatDynamicFieldNames(dynamicFields),
                                        ConcessionUtils.formatDynamicFieldValues(dynamicFields)
                                    )
                                )

                                concessionsResult.setValue(
                                    Resource.error<BaseConcessionsResponse>(
                                        error, concessionsResponse
                                    )
                                )
                            }
                        }

                        Status.SUCCESS -> {
                            val concessionInfo: SetConcessionResponse? = data.data
                            // The source was already removed above, so a SUCCESS without data
                            // leaves concessionsResult on LOADING for good.
                            if (concessionInfo == null) {
                                return
                            }

                            val concessionsSettings =
                                concessionInfo.concessionsSettings
                            // Ids are strings turned into ints for the comparison; indexOfFirst
                            // gives -1 when nothing matches.
                            val indexOfConcession =
                                concessionsSettings?.indexOfFirst { concession -> concession.id.toInt() == concessionId }

                            // Name and enabled state come from the list the server sent back, not
                            // from the requested enable value.
                            AnalyticsEntryPoint.get().analyticsTracker().track(
                                ConcessionToggleChangeResultAnalyticsEvent(
                                    concessionsSettings?.get(indexOfConcession!!)?.name,
                                    ConcessionUtils.formatWavEnabled(
                                        concessionsSettings?.get(
                                            ConcessionUtils.indexOfConcession(
                                                concessionsSettings, concessionId
                                            )
                                        )?.isEnabled
                                    ),
                                    "success",
                                    ConcessionUtils.formatDynamicFieldNames(dynamicFields),
                                    ConcessionUtils.formatDynamicFieldValues(dynamicFields)

                                )
                            )
                            // updateConcessions sets concessionsResponse, which the next statement
                            // publishes.
                            updateConcessions(data.data as BaseConcessionsResponse?)
                            concessionsResult.setValue(
                                Resource.success<BaseConcessionsResponse>(
                                    concessionsResponse
                                )
                            )
                        }
                    }
                }
            })
    }

    /**
     * The profile listener is told first; after that the account is fetched in viewModelScope, so
     * the fetch is cancelled if the ViewModel is cleared.
     */
    private fun onUpdateProfileSuccess(
        onUpdateProfileResponseListener: ResponseListener<UpdateProfileResponse?>,
        onAccountResponseListener: ResponseListener<GetAccountResponse?>,
        onAccountErrorListener: ErrorListener,
        response: UpdateProfileResponse
    ) {
        onUpdateProfileResponseListener.onResponse(response)
        viewModelScope.launch {
            when (val result =
                accountDataManager.getNetwork(true)) {
                is NetworkResult.Success -> {
                    // The wrapper sends the response through onAccountResponse, so wavInfo is
                    // updated from the fresh account.
                    wrapAccountListener(onAccountResponseListener)
                        .onResponse(result.response)
                }

                is NetworkResult.Failure -> {
                    // Only API errors are passed on to the error listener
                    if (ApiErrorUtils.isApiError(result.exception)) {
                        onAccountErrorListener.onErrorResponse((result.exception as APIError))
                    }
                }
            }
        }
    }

    /**
     * Only logs a failure event, using wavInfo, which still holds its value from before the toggle
     * because it changes only after an account fetch.
     */
    private fun onUpdateProfileError(error: APIError?) {
        AnalyticsEntryPoint.get().analyticsTracker().track(
            ConcessionToggleChangeResultAnalyticsEvent(
                wavInfo?.wavTitle,
                ConcessionUtils.formatWavEnabled(wavInfo?.isWav == true),
                "fail",
                null,
                null
            )
        )
    }

    /**
     * Example: with wavInfo set and a list [A, B], the result is [WAV("-1"), A, B]. If the first
     * entry already has id "-1", only its isEnabled is synced, so no second WAV row is added.
     */
    private fun updateConcessions(concessionsInfo: BaseConcessionsResponse?) {
        val concessions = concessionsInfo?.concessionsSettings
        if (wavInfo != null && concessions != null) {
            // An empty list has no first entry and goes to the else branch, ending as [WAV].
            if (concessions.firstOrNull()?.id == "-1") {
                concessions.first().isEnabled = wavInfo?.isWav == true
                concessionsInfo?.concessionsSettings = concessions
            } else {
                // A new list is built so that the WAV entry can come first, ahead of the server's
                // entries.
                val cons: MutableList<ConcessionsSettings?> = ArrayList()
                val wavCons = ConcessionsSettings(
                    "-1", wavInfo?.wavTitle, "",
                    wavInfo?.isWav == true,
                    true,
                    "", "", null, emptyList<ConcessionDynamicField?>()
                )
                wavCons.enabledIcon = R.drawable.ic_wav_toggle_enabled_account
                wavCons.disabledIcon = R.drawable.ic_wav_toggle_disabled_account
                cons.add(wavCons)
                cons.addAll(concessions)
                concessionsInfo?.concessionsSettings =cons
            }
        }
        // Logged on every successful update, including after each setConcession, with enabled and
        // disabled ids taken from the final list.
        AnalyticsEntryPoint.get().analyticsTracker().track(
            ConcessionListImpressionAnalyticsEvent(
                source,
                "success",
                ConcessionUtils.enabledConcessionIds(concessionsInfo?.concessionsSettings),
                ConcessionUtils.disabledConcessionIds(concessionsInfo?.concessionsSettings)
            )
        )
        // Cached even when wavInfo is null, so the list is then stored without a WAV row.
        concessionsResponse = concessionsInfo
    }

    /**
     * The caller's listener runs before wavInfo is replaced, so during that callback wavInfo still
     * holds the old value.
     */
    private fun onAccountResponse(
        listener: ResponseListener<GetAccountResponse?>,
        response: GetAccountResponse
    ) {
        listener.onResponse(response)

        wavInfo = response.wavInfo

        AnalyticsEntryPoint.get().analyticsTracker().track(
            ConcessionToggleChangeResultAnalyticsEvent(
                wavInfo?.wavTitle,
                ConcessionUtils.formatWavEnabled(wavInfo?.isWav == true),
                "success",
                null,
                null
            )
        )
    }

    /**
     * A null response is dropped, and neither listener is called for it.
     */
    private fun wrapAccountListener(accountResponseListener: ResponseListener<GetAccountResponse?>): ResponseListener<GetAccountResponse?> {
        return object : ResponseListener<GetAccountResponse?> {
            override fun onResponse(response: GetAccountResponse?) {
                response?.let { onAccountResponse(accountResponseListener, it) }
            }
        }
    }

    /**
     * The rider profile held by AccountManager is changed in place before the request goes out. If
     * the request fails, the old wavRequired value is put back.
     */
    fun onUpdateWavInfo(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientDetails?,
        isEnabled: Boolean?,
        updateProfileResponseListener: ResponseListener<UpdateProfileResponse?>,
        accountResponseListener: ResponseListener<GetAccountResponse?>,
        accountErrorListener: ErrorListener
    ) {
        // The toggle event is logged before the request is sent, so it is recorded whatever the
        // outcome.
        AnalyticsEntryPoint.get().analyticsTracker().track(
            ConcessionToggleChangeAnalyticsEvent(
                wavInfo?.wavTitle,
                ConcessionUtils.formatWavEnabled(isEnabled),
                "concessions_list",
                null,
                null
            )
        )
        val riderProfile = accountDataManager.getData().value?.riderAccount?.riderProfile
        // Kept so the error callback can put the flag back.
        val previousWavRequired = riderProfile?.wavRequired
        // If no profile is cached, nothing is changed and the request is sent with a null profile.
        riderProfile?.wavRequired = isEnabled
        UpdateProfileRequest(
            credentials,
            cityId,
            riderProfile,
            clientDetails,
            { response ->
                 onUpdateProfileSuccess(
                    updateProfileResponseListener,
                    accountResponseListener,
                    accountErrorListener,
                    response
                )
            },
            { error ->
                riderProfile?.wavRequired = previousWavRequired
                // Runs after the rollback, so the cached profile again holds its old wavRequired.
                onUpdateProfileError(error)
                // A null error reaches no listener.
                error?.let { accountErrorListener.onErrorResponse(it) }
            }
        ).send()
    }

    /**
     * Unlike setConcession, loading here publishes null data, so a fresh load does not show the
     * old list.
     */
    private fun handleGetConcessionsResult(data: Resource<GetConcessionsResponse>) {
        when (data.status) {
            Status.LOADING -> {
                concessionsResult.setValue(Resource.loading<BaseConcessionsResponse>(null))
            }

            Status.ERROR -> {
                if (data.error != null) {
                    val error = data.error
                    if (error != null) {
                        concessionsResult.setValue(
                            Resource.error<BaseConcessionsResponse>(
                                error,
                                concessionsResponse
                            )
                        )
                    }
                    // The failure impression uses ids from the cached list, which may be empty if
                    // nothing loaded before.
                    AnalyticsEntryPoint.get().analyticsTracker().track(
                        ConcessionListImpressionAnalyticsEvent(
                            source,
                            "fail",
                            ConcessionUtils.enabledConcessionIds(concessionsResponse?.concessionsSettings),
                            ConcessionUtils.disabledConcessionIds(concessionsResponse?.concessionsSettings)
                        )
                    )
                }
            }

            Status.SUCCESS -> {
                // A SUCCESS without data publishes nothing, and concessionsResult keeps its last
                // state.
                if (data.data != null) {
                    updateConcessions(data.data)
                    concessionsResult.setValue(
                        Resource.success<BaseConcessionsResponse>(
                            concessionsResponse
                        )
                    )
                }
            }
        }
    }

    /**
     * If loadConcessions is called again while a request is still pending, both sources stay
     * attached, and the one that finishes last sets the state.
     */
    fun loadConcessions(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientDetails?,
        riderId: String?
    ) {
        // Each call adds a new source to concessionsResult; it is removed once it reports a final state.
        val getConcessionsSource = getConcessionsRequest.execute(credentials, cityId, clientDetails, riderId)
        concessionsResult.addSource(
            getConcessionsSource,
            object : Observer<Resource<GetConcessionsResponse>> {
                override fun onChanged(baseConcessionsResponseResource: Resource<GetConcessionsResponse>) {
                    // Any final state detaches this source before it is handled, so later
                    // emissions from the ticket are ignored.
                    if (baseConcessionsResponseResource.status != Status.LOADING) {
                        concessionsResult.removeSource(getConcessionsSource)
                    }
                    handleGetConcessionsResult(baseConcessionsResponseResource)
                }
            })
    }

    companion object
}
