/*
 * Loads a public transport timetable for the current city and relays each loading, success or
 * error update to three observers supplied by the caller. loadTimetable first requires an
 * authenticated user, a current city id and client details. If any is missing, it clears progress
 * and reports an error at once, without calling the repository. Otherwise it observes the
 * repository's LiveData with the given owner, and dispatchResource routes each Resource by its
 * status. The progress LiveData is created on first access through getProgressLiveData, which the
 * base class uses for refresh ticks and hideProgress.
 */
package via.rider.components.pubtrans

import javax.inject.Inject
import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import via.rider.account.AccountRepository
import via.rider.components.pubtrans.linedetails.BaseTimetableViewModel
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManagerProvider
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.response.PublicTransportTimetableResponse
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status
import via.rider.uimodel.PublicTransportTimetableData

@HiltViewModel
class PublicTransportTimetableViewModel @Inject constructor(private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
                                        private val accountRepository: AccountRepository,
                                        private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase) : BaseTimetableViewModel() {
    private val timetableRepository: TimetableRepository = TimetableRepository()
    /**
     * The lazy wrapper creates the MutableLiveData on the first read of lazyProgressLiveData and
     * returns that same instance on every later read.
     */
    private val progressLiveData = lazy { MutableLiveData<Boolean>() }
    private val lazyProgressLiveData: MutableLiveData<Boolean>
        get() = progressLiveData.value

    fun loadTimetable(owner: LifecycleOwner, publicTransportTimetableData: PublicTransportTimetableData, progressObserver: Observer<Boolean>,
                      observer: Observer<PublicTransportTimetableResponse>, errorObserver: Observer<Exception>) {
        // Read at call time, so a city change affects only later loads; it is null when the city
        // manager has no current city info.
        val cityId: Long? = CityManagerProvider.getCityManager().currentCityInfo?.cityId
        // The inherited property builds new client details on each read, so it is read once into a
        // local so that the null check and the repository call use the same value.
        val clientDetails: ClientDetails? = clientDetails
        if (isUserAuthenticatedUseCase() && cityId != null && clientDetails != null) {
            var whoAmI: WhoAmI? = null
            // credentials are only sent when the user is not JWT authenticated
            if (!isUserJwtAuthenticatedUseCase.invoke()) {
                // An empty credentials result leaves whoAmI null, and the request is still made.
                whoAmI = accountRepository.getCredentials().orElse(null)
            }
            // Each call registers another observer tied to owner's lifecycle, so updates stop
            // reaching the three observers once owner is destroyed.
            timetableRepository.getTimetable(whoAmI, cityId, clientDetails, publicTransportTimetableData)
                .observe(owner) { resource: Resource<PublicTransportTimetableResponse> -> dispatchResource(progressObserver, observer, errorObserver, resource) }
        } else {
            // Progress is cleared before the error is reported, so a spinner started by an earlier
            // tick does not stay on.
            progressObserver.onChanged(false)
            errorObserver.onChanged(Exception("Missing info for calling the PublicTransportTimetable API"))
        }
    }

    private fun dispatchResource(progressObserver: Observer<Boolean>, observer: Observer<PublicTransportTimetableResponse>, errorObserver: Observer<Exception>, resource: Resource<*>) {
        // A SUCCESS with null data clears progress but notifies no data observer. An ERROR clears
        // progress and reaches the error observer only when it carries an exception.
        when (resource.status) {
            Status.LOADING -> progressObserver.onChanged(true)
            Status.SUCCESS -> {
                progressObserver.onChanged(false)
                // The cast is needed because dispatchResource takes Resource<*>; a non-null
                // payload of another type would throw here.
                val data = resource.data as PublicTransportTimetableResponse?
                data?.let { observer.onChanged(it) }
            }

            Status.ERROR -> {
                progressObserver.onChanged(false)
                val error = resource.error
                if (error != null) {
                    errorObserver.onChanged(error)
                }
            }
        }
    }

    /**
     * Returns the single lazily created instance; the base class posts true to it on each refresh
     * tick and sets it to false in hideProgress.
     */
    public override fun getProgressLiveData(): MutableLiveData<Boolean> {
        return lazyProgressLiveData
    }

    override fun onDetach() {}
}
