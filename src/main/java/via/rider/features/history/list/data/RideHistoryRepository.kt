/*
 * Loads a page of the rider's payment history and turns it into domain entities, and fetches ride
 * details for a single payment event. fetchRideHistoryEventList takes the available sub-services
 * from SubServiceRepository and passes each list to loadHistory. loadHistory checks connectivity
 * and login, calls RideHistoryApi and turns failures into RideHistoryException with user-facing
 * text. Each PaymentEvent is then mapped to a RideHistoryPaymentEntity, with its sub-service id
 * resolved against that same list. The details lookup is a separate suspend call that logs
 * failures before rethrowing them.
 */
package via.rider.features.history.list.data

import android.app.Application
import hinwech.neumunster.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import javax.inject.Inject
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase
import via.rider.features.history.list.domain.RideHistoryDataSource
import via.rider.features.history.list.domain.RideHistoryException
import via.rider.features.history.list.domain.RideHistoryPaymentEntity
import via.rider.features.history.list.domain.PaymentEventsWithTimestamp
import via.rider.features.history.list.domain.RidePaymentWithDetails
import via.rider.features.history.networking.RideHistoryApi
import via.rider.features.history.networking.RideHistoryDetailsReq
import via.rider.features.history.networking.RideHistoryPaymentRequest
import via.rider.features.history.networking.RideHistoryPaymentResponse
import via.rider.features.subservices.models.SubServiceModel
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.frontend.entity.history.PaymentEvent
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ConnectivityUtils

class RideHistoryRepository @Inject constructor(
    private val appContext: Application,
    private val rideHistoryApi: RideHistoryApi,
    private val subServiceRepository: SubServiceRepository,
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
) : RideHistoryDataSource {

    /**
     * Returns a cold flow, so nothing is checked or requested until it is collected, and each
     * collection runs the checks and the request again.
     */
    private fun loadHistory(
        currentTs: Double, numberOfElements: Int, availableSubServices: List<SubServiceModel>?
    ): Flow<RideHistoryPaymentResponse> = flow {
        // pre-check before requesting payment history from server
        when {
            // Connectivity is checked before login, so an offline user who is also logged out gets
            // the no-internet message.
            !ConnectivityUtils.isConnected(appContext) -> {
                throw RideHistoryException(appContext.getString(R.string.history_no_internet_error))
            }

            !isUserAuthenticatedUseCase() -> {
                throw RideHistoryException(appContext.getString(R.string.history_empty_welcome))
            }
        }
        val response = try {
            // A null sub-service list sends an empty id list instead of failing.
            val subServiceIds = availableSubServices?.map { it.id } ?: emptyList()
            rideHistoryApi.getPaymentHistory(
                RideHistoryPaymentRequest(
                    currentTs, numberOfElements, subServiceIds
                )
            )
        } catch (e: APIError) {
            throw RideHistoryException(
                e.localizedMessage ?: appContext.getString(via.rider.infra.R.string.error_server)
            )
        } catch (e: CancellationException) {
            // Without this rethrow, the generic Exception branch below would catch coroutine
            // cancellation and report it as a server error.
            throw e
        } catch (e: Exception) {
            throw RideHistoryException(appContext.getString(via.rider.infra.R.string.error_server))
        }
        // The server can report failure inside a normal response body, and this is also turned
        // into a RideHistoryException.
        if (response.errorMessage != null) {
            throw RideHistoryException(response.errorMessage)
        }
        emit(response)
    }

    /**
     * Copies the event field by field. subService is the first available sub-service whose id
     * matches, or null when the list is null or nothing matches.
     */
    private fun toPaymentEntity(
        paymentEvent: PaymentEvent,
        availableSubServices: List<SubServiceModel>?
    ): RideHistoryPaymentEntity = RideHistoryPaymentEntity(
        eventTs = paymentEvent.eventTs,
        creditBalance = paymentEvent.creditBalance,
        isPostRide = paymentEvent.isPostRide,
        isWaived = paymentEvent.isWaived,
        isFailed = paymentEvent.isFailed,
        paymentEventType = paymentEvent.paymentEventType,
        rideHistoryDetails = paymentEvent.rideHistoryDetails,
        referralDetails = paymentEvent.referralDetails,
        eventDescription = paymentEvent.eventDescription,
        cardFourDigits = paymentEvent.cardFourDigits,
        amount = paymentEvent.amount,
        amountStr = paymentEvent.amountStr,
        directAmount = paymentEvent.directAmount,
        directAmountStr = paymentEvent.directAmountStr,
        paymentMethodName = paymentEvent.paymentMethodName,
        paymentMethodType = paymentEvent.paymentMethodType,
        creditAmount = paymentEvent.creditAmount,
        creditAmountStr = paymentEvent.creditAmountStr,
        subService = availableSubServices?.firstOrNull { it.id == paymentEvent.subService }
    )
    override fun fetchRideHistoryEventList(currentTs: Double, numberOfElements: Int):
            Flow<PaymentEventsWithTimestamp> {
        // flatMapLatest cancels an in-flight request when a new sub-service list arrives and
        // starts another one with it. The list travels in the Pair so the mapping uses the same
        // list the request was built from. Because of take(1), the flow completes after the first
        // mapped page, so later sub-service updates are ignored.
        return subServiceRepository.getAvailableSubServicesFlow().flatMapLatest { availableSubServices ->
            loadHistory(currentTs, numberOfElements, availableSubServices).map { response ->
                Pair(response, availableSubServices)
            }
        }.map { pair ->
            val response = pair.first
            val availableSubServices = pair.second
            val lastEventTs = response.lastEventTs
            var paymentEvents = response.paymentEvents?.map { paymentEvent ->
                toPaymentEntity(paymentEvent, availableSubServices)
            }
            // A missing event list becomes empty, while lastEventTs is passed through unchanged,
            // even when it is null.
            if (paymentEvents == null) {
                paymentEvents = emptyList()
            }
            PaymentEventsWithTimestamp(paymentEvents, lastEventTs)
        }.take(1)
    }

    override suspend fun fetchRideHistoryDetailsForPaymentEvent(
        paymentEvent: RideHistoryPaymentEntity
    ): RidePaymentWithDetails {
        // The !! throws inside the try when the event has no ride details, so that
        // NullPointerException is logged and rethrown like API errors. Cancellation is also logged
        // and rethrown unchanged here.
        val response = try {
            rideHistoryApi.getRideHistoryDetails(
                RideHistoryDetailsReq(paymentEvent.rideHistoryDetails!!.rideId)
            )
        } catch (e: Exception) {
            logger.warning("Ride details request failed; payment event: $paymentEvent; error: $e")
            throw e
        } ?: run {
            // A null response from the API is treated as a failure instead of returning empty
            // details.
            val errorMsg = "Ride history empty response for $paymentEvent"
            logger.warning(errorMsg)
            throw RideHistoryException(errorMsg)
        }
        val rideHistoryDetails = response.rideHistoryDetails
        return RidePaymentWithDetails(paymentEvent, rideHistoryDetails)
    }

    companion object {
        /**
         * One logger is shared by all instances.
         */
        private val logger = ViaLogger.getLogger(RideHistoryRepository::class.java)
    }
}
