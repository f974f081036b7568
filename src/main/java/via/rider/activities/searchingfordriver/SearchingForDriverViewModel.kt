/*
 * Builds the screen state once when the view model is created and relays two cancellation requests
 * to LiveData. In init, a viewModelScope coroutine fetches the passenger label and ride info,
 * formats the drop-off ETA, resolves both addresses, and emits one SearchingForDriverState. Until
 * then, the StateFlow holds null, so collectors must treat null as not yet loaded. Series
 * cancellation reports only a success flag, while the cancellation-details request reports either
 * its response or its error. All callbacks use postValue, which accepts calls from background
 * threads and delivers the value on the main thread.
 */
package via.rider.activities.searchingfordriver

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import hinwech.neumunster.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import via.rider.activities.searchingfordriver.usecase.PassengerCountLabelProvider
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.ride.RideInfo
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.request.CancelPrescheduledRecurringSeriesRideRequest
import via.rider.frontend.request.GetCancellationDetailsRequest
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse
import via.rider.frontend.response.GetCancellationDetailsResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.repository.RideInfoRepository
import via.rider.repository.RideProposalRepository
import via.rider.util.DateUtil

@HiltViewModel
class SearchingForDriverViewModel @Inject constructor(
    private val rideProposalRepository: RideProposalRepository,
    private val rideInfoRepository: RideInfoRepository,
    private val getFormattedPassengerCountUseCase: PassengerCountLabelProvider,
) : ViewModel() {

    /**
     * Only postCancelError writes this field, so it carries errors from the cancellation-details
     * request and never from series cancellation.
     */
    val cancelRideErrorLiveData = MutableLiveData<APIError?>()
    /**
     * Nullable because the completion handler accepts a null response and posts it unchanged.
     */
    val cancellationDetailsLiveData = MutableLiveData<GetCancellationDetailsResponse?>()
    /**
     * Set to true when the series cancellation succeeds and to false on failure; it holds no value
     * until a request finishes.
     */
    val cancelSuccessLiveData = MutableLiveData<Boolean?>()

    /**
     * Only the init coroutine writes this flow, so each view model emits a non-null state at most
     * once.
     */
    private val stateFlow: MutableStateFlow<SearchingForDriverState?> = MutableStateFlow(null)
    val state: StateFlow<SearchingForDriverState?> = stateFlow

    init {
        // Addresses fall back from the short description to the geocoded address to the repository's stored address.
        viewModelScope.launch {
            val passengersCount = getFormattedPassengerCountUseCase.getPassengerLabel()
            val rideInfo = rideInfoRepository.getRideInfo()
            val formattedDropoffEta = formatDropoffEta(rideInfo)
            // If rideInfo is null, both safe-call chains give null and the repository's stored
            // address is used. If shortDescription is null and geocodedAddress is "12 High St",
            // the origin is "12 High St".
            val origin = rideInfo?.origin?.shortDescription ?: rideInfo?.origin?.geocodedAddress ?: rideInfoRepository.getOriginAddress()
            val destination = rideInfo?.destination?.shortDescription ?: rideInfo?.destination?.geocodedAddress ?: rideInfoRepository.getDestinationAddress()
            // The title is always R.string.booking_your_trip, whatever the ride's data.
            stateFlow.emit(SearchingForDriverState(
                    R.string.booking_your_trip, origin, destination,
                    formattedDropoffEta, passengersCount)
            )
        }
    }

    // Only ASAP rides show a drop-off ETA.
    private fun formatDropoffEta(rideInfo: RideInfo?): String? {
        return when (rideProposalRepository.isASAPRide()) {
            // The ETA is converted to Long and passed to DateUtil.formatTimestamp. A null at any
            // step (no ride info, no dropoff, no ETA) gives null.
            true -> rideInfo?.dropoff?.etaTime?.toLong()?.let { DateUtil.formatTimestamp(it) }
            false -> null
        }
    }

    fun cancelPrescheduledRecurringSeries(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientDetails?,
        rideId: Long
    ) {
        // Nothing is returned to the caller; the outcome arrives only through the two method
        // references, so callers must observe cancelSuccessLiveData.
        CancelPrescheduledRecurringSeriesRideRequest(
            credentials,
            cityId,
            rideId,
            false,
            clientDetails,
            null,
            ::onCancelSucceeded,
            ::onCancelFailed,
        ).send()
    }

    private fun onCancelSucceeded(
        response: CancelPrescheduledRecurringSeriesRideResponse
    ) {
        // The response body is not read; only the success flag is posted.
        cancelSuccessLiveData.postValue(true)
    }

    private fun onCancelFailed(
        error: APIError
    ) {
        // The error is dropped rather than posted to cancelRideErrorLiveData, so observers see
        // only false.
        cancelSuccessLiveData.postValue(false)
    }

    fun requestCancellationDetails(
        credentials: WhoAmI?,
        cityId: Long?,
        rideId: Long?,
        clientDetails: ClientDetails?,
        rideSupplier: RideSupplier?,
    ) {
        // A completed request goes to cancellationDetailsLiveData, and a failed one goes to
        // cancelRideErrorLiveData.
        GetCancellationDetailsRequest(
            credentials = credentials,
            cityId = cityId,
            rideId = rideId,
            clientDetails = clientDetails,
            rideSupplier = rideSupplier,
            completionHandler = ::postCancellationDetails,
            errorHandler = ::postCancelError
        ).send()
    }

    private fun postCancellationDetails(getCancellationDetailsResponse: GetCancellationDetailsResponse?) {
        cancellationDetailsLiveData.postValue(getCancellationDetailsResponse)
    }

    private fun postCancelError(error: APIError?) {
        logger.debug("cancelRideWithFee error: $error")
        cancelRideErrorLiveData.postValue(error)
    }

    companion object {
        /**
         * One logger is shared by every instance of the view model.
         */
        private val logger = ViaLogger.getLogger(SearchingForDriverViewModel::class.java)
    }
}
