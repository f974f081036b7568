/*
 * Keeps the screen state in private MutableLiveData holders that are exposed only as read-only
 * LiveData. Each request sets loading to true on the calling thread, and its callbacks post
 * loading false along with the result or the error. A cancellation moves through three steps:
 * loadRideDetails emits seriesNavigation, cancelRide routes the data to singleRideCancel or
 * seriesCancel, and cancelPrescheduledRide sends the request and posts cancelResult. Every request
 * carries credentials, a city id and client details built by the private helpers at the end of the
 * class.
 */
package via.rider.activities.nextrides

import android.app.Application
import androidx.annotation.DrawableRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import hinwech.neumunster.R
import java.util.Date
import via.rider.infra.utils.Optional
import javax.inject.Inject
import via.analytics.events.EventType
import via.rider.account.AccountRepository
import via.rider.analytics.legacy.LegacyAnalyticsEvent
import via.rider.analytics.logs.cancellation.CancelRideAnalyticsData
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.cancellation.CancellationReasonModel
import via.rider.features.city.CityManagerProvider
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.ride.recurring.DisplayStatusInfo
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails
import via.rider.frontend.request.CancelPrescheduledRecurringSeriesRideRequest
import via.rider.frontend.request.GetCancellationDetailsRequest
import via.rider.frontend.request.PrescheduledRecurringSeriesRidesRequest
import via.rider.frontend.response.PrescheduledRecurringSeriesRidesResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.RideRepository
import via.rider.util.ClientUtil
import via.rider.util.DateUtil

/**
 * The next rides screen: loads the prescheduled rides, walks a cancellation through its steps
 * (fee details, then the single ride or series confirmation, then the request) and answers the
 * list's questions about each ride.
 */
@HiltViewModel
class NextRidesViewModel @Inject constructor(
    private val app: Application,
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val rideRepository: RideRepository,
    private val localFeatureToggleRepository: LocalFeatureToggleRepository,
) : AndroidViewModel(app) {

    private val loadingData = MutableLiveData<Boolean>()
    /**
     * Null is posted when the list fails to load, so observers tell failure apart from an empty
     * response.
     */
    private val ridesResponseData = MutableLiveData<PrescheduledRecurringSeriesRidesResponse?>()
    /**
     * Emitted once the cancellation fee lookup of loadRideDetails succeeds.
     */
    private val seriesNavigationData = MutableLiveData<CancelRideData>()
    /**
     * singleRideCancel and seriesCancel are the two exits of cancelRide; each emission goes to
     * exactly one of them.
     */
    private val singleRideCancelData = MutableLiveData<CancelRideData>()
    private val seriesCancelData = MutableLiveData<CancelRideData>()
    private val cancelResultData = MutableLiveData<CancelRideResult>()
    private val errorData = MutableLiveData<APIError>()
    private val displayStatusesData = MutableLiveData<DisplayStatusSummary>()

    /** The proposal the screen was opened from, sent with the analytics events. */
    private var proposalUUID: String? = null

    val loading: LiveData<Boolean> get() = loadingData
    val ridesResponse: LiveData<PrescheduledRecurringSeriesRidesResponse?> get() = ridesResponseData
    val seriesNavigation: LiveData<CancelRideData> get() = seriesNavigationData
    val singleRideCancel: LiveData<CancelRideData> get() = singleRideCancelData
    val seriesCancel: LiveData<CancelRideData> get() = seriesCancelData
    val cancelResult: LiveData<CancelRideResult> get() = cancelResultData
    val error: LiveData<APIError> get() = errorData
    val displayStatuses: LiveData<DisplayStatusSummary> get() = displayStatusesData

    /** Both the calendar and the list are offered, so the tabs are shown. */
    val nextRidesTabVisibility: NextRidesTabVisibilityUseCase = NextRidesTabVisibilityUseCase(
        listVisible = true,
        calendarVisible = true,
    )

    /**
     * Read from the toggle repository on every access rather than cached.
     */
    val allowPrescheduling: Boolean
        get() = localFeatureToggleRepository.allowPreschedulingRides()

    /**
     * The stored id is sent as proposal_uuid with the impression event.
     */
    fun setProposalUUID(proposalUUID: String?) {
        this.proposalUUID = proposalUUID
    }

    /** The ride the rider is on now, if any. */
    fun getRideId2(): Optional<Long> = rideRepository.getRideId()

    // region Loading

    fun requestMyNextJourneys() {
        // LiveData.setValue must run on the main thread, so this method has to be called from it;
        // the callbacks below use postValue instead.
        loadingData.value = true
        PrescheduledRecurringSeriesRidesRequest(
            credentials(),
            cityId(),
            clientDetails(),
            { response ->
                loadingData.postValue(false)
                ridesResponseData.postValue(response)
            },
            { apiError ->
                logger.warning("next rides request failed: $apiError")
                loadingData.postValue(false)
                // A null response sends the screen down its error path.
                ridesResponseData.postValue(null)
            },
        ).send()
    }

    /**
     * A refresh is simply a new full load; it does not cancel a request that is still running.
     */
    fun refresh() {
        requestMyNextJourneys()
    }

    /** Keeps the complete statuses of the response for the status bar and the cards. */
    fun setRecurringRides(displayStatusInfoList: List<DisplayStatusInfo>?) {
        // A null list gives an empty summary, which hides the status bar. The value is set
        // synchronously, so this also needs the main thread.
        displayStatusesData.value = DisplayStatusSummary.of(
            displayStatusInfoList?.map { DisplayStatusData(it.type, it.text) }
        )
    }

    /**
     * True both before any summary has been set and when the summary holds no statuses.
     */
    fun isDisplayStatusEmpty(): Boolean = displayStatusesData.value?.hasStatuses() != true

    // endregion

    // region Cancellation

    /**
     * Looks up the cancellation fee of the ride, then hands the ride to the screen, which asks
     * for a reason when the sub service wants one.
     */
    fun loadRideDetails(series: PrescheduledRecurringSeries, ride: PrescheduledRecurringSeriesRide, proposalId: String?) {
        // A ride without an id returns at once, and neither loading nor an error is emitted.
        val rideId = ride.id ?: return
        // The series id comes from the series and falls back to the ride's own seriesId; if both
        // are missing nothing happens.
        val seriesId = series.id ?: ride.seriesId ?: return
        loadingData.value = true
        GetCancellationDetailsRequest(
            credentials(),
            cityId(),
            rideId,
            clientDetails(),
            null,
            { response ->
                loadingData.postValue(false)
                // isSingleRide follows ridesNumber: 1 or 0 gives a single ride, 3 gives a series.
                // A null response or cancellation leaves the fee and its explanation null.
                seriesNavigationData.postValue(
                    CancelRideData(
                        seriesId = seriesId,
                        ridesNumber = series.ridesNumber,
                        isSingleRide = series.ridesNumber <= 1,
                        rideId = rideId,
                        proposalId = proposalId,
                        subService = series.subService,
                        cancelReason = null,
                        cancelFee = response?.cancellation?.cancellationFee,
                        cancelFeeExplanation = response?.cancellation?.feeExplanation,
                        series = series,
                        ride = ride,
                    )
                )
            },
            { apiError ->
                loadingData.postValue(false)
                // The error goes to the error stream, so seriesNavigation does not emit for this
                // ride.
                errorData.postValue(apiError)
            },
        ).send()
    }

    /**
     * A ride of a one-ride series gets the single ride confirmation, any other the series one,
     * where the rider picks this ride or the whole series. The reason travels with the data.
     */
    fun cancelRide(
        reason: CancellationReasonModel?,
        seriesId: Long,
        cancelledRidesCount: Int?,
        isAllSeries: Boolean?,
        rideId: Long?,
        proposalId: String?,
        cancelRideData: CancelRideData,
    ) {
        // Each nullable argument replaces the stored value only when it is given. For example, a
        // null cancelledRidesCount keeps ridesNumber at 3. A non-null isAllSeries is written into
        // isSingleRide as is, so true routes the data to the single ride confirmation.
        val data = cancelRideData.copy(
            seriesId = seriesId,
            ridesNumber = cancelledRidesCount ?: cancelRideData.ridesNumber,
            isSingleRide = isAllSeries ?: cancelRideData.isSingleRide,
            rideId = rideId ?: cancelRideData.rideId,
            proposalId = proposalId ?: cancelRideData.proposalId,
            cancelReason = reason,
        )
        // Uses setValue, so the emission reaches observers synchronously and the call must come
        // from the main thread.
        if (data.isSingleRide) {
            singleRideCancelData.value = data
        } else {
            seriesCancelData.value = data
        }
    }

    fun cancelPrescheduledRide(
        seriesId: Long?,
        rideId: Long?,
        cancelAll: Boolean,
        reason: CancellationReasonModel?,
        analyticsData: CancelRideAnalyticsData,
    ) {
        loadingData.value = true
        // The event is tracked before the request is sent, so it is logged whatever the outcome.
        // Absent ids and an absent reason go into the map as null values.
        trackEvent(
            "prescheduled_ride_cancel",
            mapOf(
                "ride_id" to rideId?.toString(),
                "series_id" to seriesId?.toString(),
                "cancel_all" to cancelAll.toString(),
                "reason" to reason?.id,
                "proposal_uuid" to analyticsData.proposalUuid,
                "cancel_action" to analyticsData.cancelAction.toString(),
            )
        )
        // rideId is passed through even when it is null, together with cancelAll and the reason
        // id.
        CancelPrescheduledRecurringSeriesRideRequest(
            credentials(),
            cityId(),
            rideId,
            cancelAll,
            clientDetails(),
            reason?.id,
            {
                loadingData.postValue(false)
                // Missing ride or series ids are reported as 0L in the result. A success carries
                // no error.
                cancelResultData.postValue(CancelRideResult(true, rideId ?: 0L, seriesId ?: 0L, cancelAll, null))
            },
            { apiError ->
                loadingData.postValue(false)
                // A failure result carries the API error with the same ids and cancelAll flag as a
                // success.
                cancelResultData.postValue(CancelRideResult(false, rideId ?: 0L, seriesId ?: 0L, cancelAll, apiError))
            },
        ).send()
    }

    // endregion

    // region Rides

    /** Only single-leg rides can be cancelled from their card. */
    fun isSingleLegRide(ride: PrescheduledRecurringSeriesRide): Boolean =
        (ride.legsDetails?.legsPreview?.size ?: 0) <= 1

    /**
     * Missing leg details count as not viewable.
     */
    fun canViewTrip(ride: PrescheduledRecurringSeriesRide): Boolean =
        ride.legsDetails?.shouldEnableViewTrip() == true

    /** A ride can still be changed while its pickup window has not closed. */
    fun isCancellable(
        details: PrescheduledRecurringSeriesRideDetails?,
        series: PrescheduledRecurringSeries?,
        ride: PrescheduledRecurringSeriesRide?,
    ): Boolean {
        // A missing detail, series or ride id, or an empty series, makes the ride not cancellable.
        if (details == null || series == null || series.isEmpty() || ride?.id == null) {
            return false
        }
        // A ride with no closing timestamp stays cancellable.
        val closingTs = details.closingTimeSlotsTs ?: return true
        // The timestamp is in seconds, so it is scaled to milliseconds before the comparison. For
        // example, 100 becomes 100000 ms.
        return closingTs * 1000L > System.currentTimeMillis()
    }

    fun getDisplayStatus(details: PrescheduledRecurringSeriesRideDetails?): String? =
        details?.displayStatus?.text

    @DrawableRes
    fun getDrawableForStatus(displayStatus: DisplayStatusInfo?): Int? = getDrawableForStatus(displayStatus?.type)

    /** Confirmed rides get a check mark, cancelled or failed ones a warning, others a clock. */
    @DrawableRes
    fun getDrawableForStatus(type: String?): Int? {
        // The match ignores case by lowercasing first; a null type returns null, which lets
        // callers pick their own fallback.
        val key = type?.lowercase() ?: return null
        return when {
            // Checked first, so a type containing both "confirm" and "cancel" gets the check mark.
            // "Booked" matches here, "CANCELLED" falls to the warning and "pending" to the clock.
            key.contains("confirm") || key.contains("booked") -> R.drawable.ic_plex_circle_checkmark
            key.contains("cancel") || key.contains("fail") || key.contains("warn") -> R.drawable.ic_plex_warning
            else -> R.drawable.ic_plex_time
        }
    }

    /**
     * One status icon for each ride whose first pickup window opens on [dayDate]; a ride without
     * a status gets the pending (clock) icon.
     */
    fun getStatusIconsForDate(dayDate: Date, rides: List<PrescheduledRecurringSeriesRide>?): List<Int> =
        rides.orEmpty()
            .mapNotNull { it.prescheduledRecurringSeriesRideDetails }
            .filter { details ->
                val openingTs = details.getFirstOpeningTimeSlotsTs()
                // A timestamp of 0 or less counts as missing, and that ride is dropped. Seconds
                // are scaled to milliseconds before the day is compared.
                openingTs > 0 && DateUtil.isSameDay(Date(openingTs * 1000L), dayDate)
            }
            .map { details -> getDrawableForStatus(details.displayStatus) ?: R.drawable.ic_plex_time }

    /**
     * A total of 0 gives the bare title; 3 gives the title followed by the counter string
     * formatted with "3".
     */
    fun getToolbarTitle(rideTotal: Int): String {
        val title = app.getString(R.string.my_next_journeys_title)
        return if (rideTotal > 0) {
            title + " " + app.getString(R.string.menu_next_journeys_counter, rideTotal.toString())
        } else {
            title
        }
    }

    // endregion

    // region Analytics

    fun trackPrescheduledImpression(rides: List<PrescheduledRecurringSeriesRide>?) {
        // load_failed is true only for a null list, and rides_count is then 0, the same count an
        // empty list gives.
        trackEvent(
            "prescheduled_rides_impression",
            mapOf(
                "rides_count" to (rides?.size ?: 0).toString(),
                "load_failed" to (rides == null).toString(),
                "proposal_uuid" to proposalUUID,
            )
        )
    }

    fun trackCancelConfirmation(
        proposalId: String?,
        rideId: Long?,
        seriesId: Long?,
        cancelSource: String,
        cancelRideData: CancelRideData?,
    ) {
        trackEvent(
            "prescheduled_ride_cancel_confirmation",
            mapOf(
                "proposal_id" to proposalId,
                "ride_id" to rideId?.toString(),
                "series_id" to seriesId?.toString(),
                "cancel_source" to cancelSource,
                "sub_service" to cancelRideData?.subService,
                "cancel_fee" to cancelRideData?.cancelFee,
            )
        )
    }

    /**
     * All events of this class go out as Transaction events through the tracker of the analytics
     * entry point.
     */
    private fun trackEvent(name: String, params: Map<String, String?>) {
        AnalyticsEntryPoint.get().analyticsTracker().track(LegacyAnalyticsEvent(name, EventType.Transaction, params))
    }

    // endregion

    // region Request context

    /** Stored credentials are sent only when the rider has no JWT session. */
    private fun credentials(): WhoAmI? =
        if (isUserJwtAuthenticatedUseCase.isAuthenticated()) null else accountRepository.getCredentials().orElse(null)

    /**
     * Resolved on every call; it is null when no city is set.
     */
    private fun cityId(): Long? = CityManagerProvider.resolve().getCity()?.cityId

    /**
     * A new ClientUtil is built on each call from the application context.
     */
    private fun clientDetails(): ClientDetails? = ClientUtil(app).getClientDetails()

    // endregion

    companion object {
        // Shared by all instances; it logs failed list loads.
        private val logger = ViaLogger.getLogger(NextRidesViewModel::class.java)
    }
}
