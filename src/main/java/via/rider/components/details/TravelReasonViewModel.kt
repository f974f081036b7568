package via.rider.components.details

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import via.rider.features.authentication.jwt.domain.JwtEntryPoint
import via.rider.frontend.request.GetTravelReasonsRequest
import via.rider.frontend.response.TravelReasonResponse
import via.rider.repository.repository.RepositoriesContainer
import via.rider.util.ClientUtil

/**
 * Loads the travel reasons for the booking details step. Shared by the activity, so the list is
 * requested once and every observer that attaches later gets the loaded answer.
 */
class TravelReasonViewModel(application: Application) : AndroidViewModel(application) {

    private val progress = MutableLiveData<Boolean>()
    private val response = MutableLiveData<TravelReasonResponse>()
    private val error = MutableLiveData<Exception>()
    private var requested = false

    /** Attaches the observers to [owner]'s lifecycle and requests the reasons if not yet asked. */
    fun observe(
        owner: LifecycleOwner,
        progressObserver: Observer<Boolean>,
        responseObserver: Observer<TravelReasonResponse>,
        errorObserver: Observer<Exception>,
    ) {
        progress.observe(owner, progressObserver)
        response.observe(owner, responseObserver)
        error.observe(owner, errorObserver)
        if (!requested) {
            requested = true
            loadTravelReasons()
        }
    }

    private fun loadTravelReasons() {
        val repositoriesContainer = RepositoriesContainer.getInstance()
        // Stored credentials are sent only when there is no valid JWT.
        val whoAmI = if (!JwtEntryPoint.get().isValid) {
            repositoriesContainer.accountRepository.getCredentials().orElse(null)
        } else null
        progress.value = true
        GetTravelReasonsRequest(
            whoAmI,
            repositoriesContainer.cityRepository.getCityId(),
            ClientUtil(getApplication()).clientDetails,
            { travelReasons ->
                progress.value = false
                // An empty answer means the city offers no reasons.
                response.value = travelReasons ?: TravelReasonResponse()
            },
            { apiError ->
                progress.value = false
                // A failed load may be retried by the next observer.
                requested = false
                error.value = apiError
            }
        ).send()
    }
}
