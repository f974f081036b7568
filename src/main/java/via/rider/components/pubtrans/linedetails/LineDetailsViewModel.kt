/*
 * Fetches line information for a public transport line and hands each stage of the request to
 * three observers that the caller supplies. fetchLineInfo checks authentication, the current city
 * and the client details. It then asks the repository for a network-bound resource and keeps it so
 * that cancelRequest, which onDetach also calls, can cancel the call. It observes that resource's
 * LiveData for the owner's lifecycle, and dispatchResource turns each status into progress,
 * response or error callbacks. The progress LiveData is created lazily and exposed through the
 * overridden getter.
 */
package via.rider.components.pubtrans.linedetails

import javax.inject.Inject
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import via.rider.account.AccountRepository
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManagerProvider
import via.rider.frontend.response.GetLineInfoResponse
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status
import via.rider.uimodel.PublicTransportLineDetailsData

@StabilityInferred(parameters = 0)
@HiltViewModel
class LineDetailsViewModel @Inject constructor(
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase
) : BaseTimetableViewModel() {

    private val lineInfoRepository = LineInfoRepository()
    /**
     * Holds only the most recent request, because each fetchLineInfo call overwrites it, so
     * cancelRequest cancels only the latest call.
     */
    private var lineInfoResource: NetworkBoundResource<GetLineInfoResponse>? = null

    /**
     * The Kotlin property would otherwise generate a getter named getProgressLiveData, which
     * clashes on the JVM with the explicit override below.
     */
    @get:JvmName("progressLiveDataLazy")
    private val progressLiveData: MutableLiveData<Boolean> by lazy {
        createProgressLiveData()
    }

    /**
     * The first call creates the lazy instance, and later calls return that same instance.
     */
    override fun getProgressLiveData(): MutableLiveData<Boolean> = progressLiveData

    override fun onDetach() {
        cancelRequest()
    }

    private fun createProgressLiveData(): MutableLiveData<Boolean> {
        // Starts with no value, so observers get nothing until a value is set elsewhere.
        val progressLiveData = MutableLiveData<Boolean>()

        return progressLiveData
    }

    fun cancelRequest() {
        lineInfoResource?.cancelCall()
    }

    private fun dispatchResource(
        progressObserver: Observer<Boolean>,
        responseObserver: Observer<GetLineInfoResponse>,
        errorObserver: Observer<Exception>,
        resource: Resource<GetLineInfoResponse>
    ) {
        when (resource.status) {
            Status.LOADING -> progressObserver.onChanged(true)
            Status.SUCCESS -> {
                progressObserver.onChanged(false)
                // A success with null data clears progress but does not notify the response
                // observer.
                resource.data?.run {
                    responseObserver.onChanged(this)
                }
            }
            // An error clears progress; an error resource with no exception notifies no error
            // observer.
            Status.ERROR -> {
                progressObserver.onChanged(false)
                resource.error?.run {
                    errorObserver.onChanged(this)
                }
            }
        }
    }

    fun fetchLineInfo(
        owner: LifecycleOwner,
        lineDetailsData: PublicTransportLineDetailsData,
        progressObserver: Observer<Boolean>,
        observer: Observer<GetLineInfoResponse>,
        errorObserver: Observer<Exception>
    ) {
        // Null when the city manager has no city info, which sends the call to the error branch.
        val cityId = CityManagerProvider.getCityManager().cityInfo?.cityId
        val clientDetails = this.clientDetails

        // All three must hold; otherwise the failure is reported synchronously, without a network
        // call.
        if (isUserAuthenticatedUseCase() && cityId != null && clientDetails != null) {
            // Credentials are only sent when the user is not JWT-authenticated
            val whoamI = if (!isUserJwtAuthenticatedUseCase()) accountRepository.getCredentials().orElse(null) else null

            lineInfoResource = lineInfoRepository.getLineInfo(
                whoamI,
                cityId,
                clientDetails,
                lineDetailsData
            )

            // Each call registers another observer bound to the owner's lifecycle, so repeated
            // fetches add observers rather than replacing one.
            lineInfoResource?.run {
                lineInfoRepository.toLiveData(this).observe(owner, { resource: Resource<GetLineInfoResponse> ->
                    dispatchResource(progressObserver, observer, errorObserver, resource)
                })
            }
        } else {
            // Progress is cleared before the error is reported, so a waiting UI stops loading
            // first.
            progressObserver.onChanged(false)
            errorObserver.onChanged(Exception("Missing info for calling the Get Line Info API"))
        }
    }

}
