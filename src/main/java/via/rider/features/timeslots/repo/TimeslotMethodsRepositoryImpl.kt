/*
 * Fetches prescheduling timeslot methods and booking types for a city and route, and publishes
 * them through state flows that the booking flow reads. fetchTimeslotMethods cancels any running
 * fetch, then launches a new one on the IO dispatcher, which wraps the callback-based request in a
 * suspending call. A success stores the response, copies methods and booking types into the
 * prescheduling repository and sets the booking types, which also raises the loading flag. An
 * error stores a failed result and raises the flag too. clear publishes an empty success instead
 * of fetching.
 */
package via.rider.features.timeslots.repo

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

import via.rider.account.AccountRepository
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.ride.recurring.BookingTypeEnum
import via.rider.frontend.request.GetPrescheduledTimeslotsMethodsRequest
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.util.ClientUtil

internal class TimeslotMethodsRepositoryImpl(
    private val accountRepository: AccountRepository,
    private val jwtAuthUseCase: IsUserJwtAuthenticatedUseCase,
    private val clientUtil: ClientUtil,
    private val preschedulingTimeslotsRepository: PreschedulingTimeslotsRepository,
    ) : TimeslotMethodsRepository {

        companion object {
            private val LOGGER = ViaLogger.getLogger(TimeslotMethodsRepository::class.java)
        }

        /**
         * Starts false; markLoaded and updateBookingTypes set it true and nothing here sets it
         * back, so it stays true after the first answer.
         */
        private val loading = MutableStateFlow(false)
        private val bookingTypes = MutableStateFlow<List<BookingTypeEnum>>(emptyList())
        /**
         * Null until the first fetch result or clear; after that it holds the latest success or
         * failure.
         */
        private val response =
            MutableStateFlow<Result<PrescheduledTimeslotsMethodsResponse>?>(null)
        /**
         * A bare SupervisorJob is active but runs nothing, so the first fetch cancels it without
         * effect before replacing it.
         */
        private var fetchJob: Job = SupervisorJob()

        override fun markLoaded() {
            loading.value = true
        }

        override fun fetchTimeslotMethods(
            cityId: Long,
            originLatLng: ViaLatLng,
            destinationLatLng: ViaLatLng?,
        ) {
            // Cancelling first means at most one request can still write state.
            if (fetchJob.isActive) fetchJob.cancel()
            // Each fetch gets its own scope; the handler logs exceptions that reach it, such as
            // the API error the error listener resumes with.
            fetchJob = CoroutineScope(
                Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
                    LOGGER.error("Failed to fetch timeslot methods", throwable)
                }
            ).launch {
                requestTimeslotMethods(cityId, originLatLng, destinationLatLng)
            }
        }

        /**
         * Also raises the loading flag, so publishing booking types counts as finishing a load.
         */
        override fun updateBookingTypes(listOf: List<BookingTypeEnum>) {
            bookingTypes.value = listOf
            loading.value = true
        }

        /**
         * Prescheduling is off, or on without v3 (whose methods are never fetched): no booking type and no timeslot method
         * is offered, which the booking flow reads as an answer, so it goes on (a schedule step asked for loads the timeslots
         * without a method) instead of waiting for a fetch that never comes.
         */
        override fun clear() {
            bookingTypes.value = emptyList()
            // Unlike updateBookingTypes, this leaves the loading flag as it is; the success
            // carries a default-built response.
            response.value = Result.success(PrescheduledTimeslotsMethodsResponse())
        }

        override fun getResponse(): StateFlow<Result<PrescheduledTimeslotsMethodsResponse>?> {
            return response
        }

        override fun getLoading(): StateFlow<Boolean> {
            return loading
        }

        /**
         * Returns the mutable flow itself, so callers can write booking types without going
         * through updateBookingTypes.
         */
        override fun getBookingTypes(): MutableStateFlow<List<BookingTypeEnum>> {
            return bookingTypes
        }

        /**
         * Suspends until exactly one of the two listeners resumes it or the fetch is cancelled;
         * the continuation must be resumed only once.
         */
        suspend fun requestTimeslotMethods(
            cityId: Long,
            originLatLng: ViaLatLng,
            destinationLatLng: ViaLatLng?
        ): PrescheduledTimeslotsMethodsResponse = suspendCancellableCoroutine { c ->
            val service = GetPrescheduledTimeslotsMethodsRequest(
                // Credentials are only sent when the user is not authenticated via JWT
                if (!jwtAuthUseCase.isAuthenticated()) accountRepository.getCredentials().orElse(null) else null,
                cityId,
                clientUtil.getClientDetails(),
                originLatLng,
                destinationLatLng,
                object : ResponseListener<PrescheduledTimeslotsMethodsResponse> {
                    override fun onResponse(response: PrescheduledTimeslotsMethodsResponse) {
                        // After a cancel the continuation is inactive, so a late answer from a
                        // replaced fetch is dropped before it can overwrite the newer fetch's
                        // state.
                        if (!c.isActive) return
                        // The qualified this is needed because the parameter named response
                        // shadows the field.
                        this@TimeslotMethodsRepositoryImpl.response.value =
                            Result.success(response)
                        preschedulingTimeslotsRepository.supportedTimeslotMethods =
                            response.supportedTimeslotsMethods
                        preschedulingTimeslotsRepository.bookingTypes = response.bookingTypes
                        // A null booking-type list is published as empty, while the prescheduling
                        // repository above receives it unchanged, null included.
                        updateBookingTypes(
                            response.bookingTypes ?: emptyList()
                        )
                        // Resuming last means every flow is already updated when the suspended
                        // caller continues.
                        c.resume(response)
                    }
                },
                object : ErrorListener {
                    override fun onErrorResponse(apiError: APIError) {
                        if (!c.isActive) return
                        this@TimeslotMethodsRepositoryImpl.response.value =
                            Result.failure(apiError)
                        // The resume is dispatched to the IO dispatcher, so control returns here
                        // and markLoaded still runs; the error is then rethrown in the launched
                        // coroutine, where the handler logs it.
                        c.resumeWithException(apiError)
                        markLoaded()
                    }
                }
            )
            // Nothing is registered for cancellation, so cancelling the fetch does not stop a sent
            // request; only the isActive checks make its answer ignored.
            service.send()
        }
    }
