/*
 * Keeps the map picture of a rider's van route up to date from heartbeat updates and van position
 * changes. updateForRideState fetches the route over a callback request wrapped in a coroutine and
 * builds a VanRouteModel. It then starts an RxJava route snap from the van's bearing. The model
 * flow and the latest snap result are combined into map elements, and building those elements also
 * sets the visibility flags read by isRouteVisible and isFollowingVan. All route state lives in
 * this singleton's flows and fields, and each new snap disposes the previous one.
 */
package via.rider.features.van_route

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton
import javax.inject.Inject
import android.content.Context
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.LatLng
import hinwech.neumunster.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.suspendCancellableCoroutine
import via.analytics.events.EventType
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.account.AccountRepository
import via.rider.analytics.legacy.LegacyAnalyticsEvent
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManager
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.features.map.InvisibleDropoffMarker
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.van_route.model.InvisibleVanDropoffChipMarker
import via.rider.features.van_route.model.VanInfoWindowStopMarker
import via.rider.features.van_route.model.VanMarker
import via.rider.features.van_route.model.VanRoutePolyline
import via.rider.features.van_route.model.VanRouteModel
import via.rider.features.van_route.model.VanRouteStopMarker
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.entity.ride.RoutePoint
import via.rider.frontend.error.CouldNotGetRiderCurrentRideRouteError
import via.rider.frontend.request.GetRouteRequest
import via.rider.frontend.response.GetRouteResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.model.Bearing
import via.rider.util.ClientUtil
import via.rider.util.DateUtil
import via.rider.util.RouteSnapper

@Singleton
class VanRouteRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val cityManager: CityManager,
    private val clientUtil: ClientUtil,
    private val analyticsTracker: AnalyticsTracker
) : VanRouteRepository {

    /**
     * Holds only the van's latest coordinates. setBearing writes it and clearRoute resets it.
     */
    private val bearingFlow = MutableStateFlow<LatLng?>(null)
    /**
     * This is the same StateFlow as bearingFlow, exposed read-only, so observers see every
     * setBearing value at once.
     */
    private val vanPathFlow: StateFlow<LatLng?> = bearingFlow

    /**
     * Latest result from RouteSnapper. Its routePoints replace the fetched points when map
     * elements are built, so the polyline stays empty until a snap has finished.
     */
    private val routeResponseFlow = MutableStateFlow<RouteSnapper.SnapResult?>(null)
    private val vanRouteModelFlow = MutableStateFlow<VanRouteModel?>(null)

    /**
     * Only one snap subscription is kept; updateRouteSubscription disposes it before starting
     * another.
     */
    private var routeDisposable: Disposable? = null

    /**
     * Remembered after a successful fetch so that repeated heartbeats for the same route and
     * status do not refetch.
     */
    private var currentRouteId: String? = null
    private var lastRideStatus: RideStatus? = null

    private var polylineVisible = false
    private var hasMultiplePoints = false

    override fun isRouteVisible(): Boolean = polylineVisible

    override fun isFollowingVan(): Boolean = hasMultiplePoints

    /**
     * Resets only the flows and visibility flags. currentRouteId, lastRideStatus and any running
     * snap are kept, so later heartbeats are still compared against the remembered route.
     */
    override fun clearRoute() {
        bearingFlow.value = null
        vanRouteModelFlow.value = null
        routeResponseFlow.value = null
        polylineVisible = false
        hasMultiplePoints = false
    }

    override fun getVanPathFlow(): StateFlow<com.google.android.gms.maps.model.LatLng?> {
        return vanPathFlow
    }

    /**
     * A heartbeat without a route identifier is ignored. A null ride status never forces a refetch
     * on its own.
     */
    override suspend fun updateForRideState(rideState: HeartbeatInfo) {
        val routeId = rideState.routeIdentifier ?: return

        val rideStatus = rideState.rideStatus

        // The route is only fetched again when the route or the ride status changed
        if (routeId == currentRouteId && (rideStatus == null || lastRideStatus == rideStatus)) {
            return
        }

        // currentRouteId and lastRideStatus are assigned before sendRouteAnalytics because it
        // reads both for route_id and phase.
        try {
            val vanRouteModel = createVanRouteModel(routeId, rideState)
            vanRouteModelFlow.emit(vanRouteModel)
            updateRouteSubscription(vanRouteModel.vanLocation)
            currentRouteId = routeId
            lastRideStatus = rideStatus
            sendRouteAnalytics(
                success = true,
                currentRideStatus = rideState,
                routePoints = vanRouteModel.points,
                stopPoints = vanRouteModel.stopPath,
            )
        } catch (e: CouldNotGetRiderCurrentRideRouteError) {
            // Clearing the route id lets the next heartbeat refetch even when its route is
            // unchanged. The analytics sent next then report a null route_id.
            currentRouteId = null
            LOGGER.warning(e.toString())
            sendRouteAnalytics(success = false, currentRideStatus = rideState)
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation is not logged and tracked as a failed fetch
            // by the generic branch below.
            throw e
        } catch (e: Exception) {
            // Other failures, including the !! on a missing van location, leave the remembered
            // route and status unchanged.
            LOGGER.warning(e.toString())
            sendRouteAnalytics(success = false, currentRideStatus = rideState)
        }
    }

    /**
     * Moves the van on the current model without refetching and restarts snapping from the new
     * bearing. If no model exists, only the path flow changes.
     */
    override fun setBearing(bearing: Bearing?) {
        bearingFlow.value = bearing?.latLng
        val model = vanRouteModelFlow.value
        model?.copy(vanLocation = bearing)?.let { vanRouteModelFlow.value = it }
        updateRouteSubscription(bearing)
    }

    /**
     * Both sources are StateFlows, so this emits as soon as it is collected and again on every
     * model or snap change. A null model gives null, which clears the map elements.
     */
    private val vanRouteMapElementsFlow: Flow<MapElementsModelsContainer?> =
        combine(
            vanRouteModelFlow,
            routeResponseFlow,
        ) { model, routeResponse ->
            model?.copy(points = routeResponse?.routePoints ?: emptyList())?.toMapElements()
        }

    override fun getMapEvents(): Flow<MapElementsModelsContainer?> {
        return vanRouteMapElementsFlow
    }

    /**
     * Builds the marker and polyline list. It also records visibility state as a side effect, so
     * the flags reflect the last emission that was collected.
     */
    private fun VanRouteModel.toMapElements(): MapElementsModelsContainer {
        val anElement = this.vanLocation?.latLng?.let {
            VanMarker(VanMarker.getTypeName(), ViaLatLng(it.latitude, it.longitude))
        }
        // The ETA chip appears only while boardedDropoffEta is positive. createVanRouteModel sets
        // that value only for BOARDED rides.
        val dropoffElement = this.dropoffLocation?.takeIf {
            this.boardedDropoffEta > 0
        }?.let { dropoff ->
            InvisibleVanDropoffChipMarker(
                InvisibleVanDropoffChipMarker.getTypeName(),
                ViaLatLng(dropoff.latitude, dropoff.longitude),
                DateUtil.formatTime(boardedDropoffEta),
            )
        }
        val dropoffMarker = this.dropoffLocation?.let { dropoff ->
            InvisibleDropoffMarker(
                InvisibleDropoffMarker.markerId(),
                ViaLatLng(dropoff.latitude, dropoff.longitude),
            )
        }
        // Uses the snapped points. An ACCEPTED ride gets 0f for the third argument and every other
        // status gets 1f.
        val rideStatusPolyline = VanRoutePolyline(
            VanRoutePolyline.getTypeName(),
            this.points.map { it.latLng },
            if (this.rideStatus == RideStatus.ACCEPTED) 0f else 1f,
            ContextCompat.getColor(context, R.color.ride_visualization_polyline),
        )

        // For example, with three stops where the second equals nearbyPoint and findStopForPoint
        // returns a stop, index 1 gets an info-window marker. Indexes 0 and 2 get plain stop
        // markers.
        val stopPoints = this.stopPath.mapIndexed { index, stopPoint ->
            val foundStop = findStopForPoint(stopPoint)
            if (this.nearbyPoint == stopPoint && foundStop != null) {
                VanInfoWindowStopMarker(
                    VanInfoWindowStopMarker.describeLeg(index),
                    stopPoint,
                    foundStop,
                )
            } else {
                VanRouteStopMarker(VanRouteStopMarker.markerIdForLeg(index), stopPoint)
            }
        }

        // An empty snap gives false for both flags, and a single point makes the route visible
        // without following.
        setPolylineVisible(rideStatusPolyline.points.isNotEmpty())
        setHasMultiplePoints(rideStatusPolyline.points.size > 1)

        // listOfNotNull drops a missing van location or dropoff. The polyline is always present,
        // and stop markers are appended after the other elements.
        return MapElementsModelsContainer(
            listOfNotNull(
                anElement,
                dropoffElement,
                rideStatusPolyline,
                dropoffMarker,
            ) + stopPoints,
        )
    }

    fun setPolylineVisible(visible: Boolean) {
        polylineVisible = visible
    }

    fun setHasMultiplePoints(hasMulti: Boolean) {
        hasMultiplePoints = hasMulti
    }

    /**
     * Suspends until the route request answers, so a failed fetch throws out of here before any
     * state is touched.
     */
    private suspend fun createVanRouteModel(
        routeId: String,
        rideInfo: HeartbeatInfo,
    ): VanRouteModel {
        val routeResponse = fetchRoute(routeId)
        val rideDetails = rideInfo.rideDetails
        // The !! throws if a van location arrives without coordinates. The bearing is copied onto
        // the Bearing built from those coordinates.
        val vanLocation = rideDetails?.rideInfo?.vanInfo?.currentLocation?.let { location ->
            Bearing(location.latlng!!.googleStyleLatLng).apply {
                this.bearing = location.bearing.toDouble()
            }
        }
        val dropoffLocation = rideDetails?.rideInfo?.dropoff?.location?.latlng?.let {
            it.googleStyleLatLng
        }
        val rideStatus = rideDetails?.rideStatus

        val points = routeResponse.routePoints ?: emptyList()
        val stopPoints = routeResponse.stopPoints ?: emptyList()

        // The model keeps the raw fetched points. Snapped points are merged in only inside the
        // combine, and never written back here.
        return VanRouteModel(
            rideStatus,
            vanLocation,
            dropoffLocation,
            points,
            stopPoints,
            routeResponse.notifyDistance,
            boardedDropoffEta = if (rideInfo.rideStatus == RideStatus.BOARDED && rideDetails != null) {
                rideDetails.rideInfo?.dropoff?.etaTime ?: 0.0
            } else {
                0.0
            },
        )
    }

    /**
     * Adapts the callback-based request to a suspend call. Exactly one of the two listeners
     * resumes the continuation with the response or the error.
     */
    private suspend fun fetchRoute(routeId: String): GetRouteResponse =
        suspendCancellableCoroutine { continuation ->
            GetRouteRequest(
                if (!isUserJwtAuthenticatedUseCase.isAuthenticated()) {
                    accountRepository.getCredentials().orElse(null) as WhoAmI?
                } else {
                    null
                },
                cityManager.getCurrentCityId(),
                routeId,
                clientUtil.getClientDetails(),
                RouteResponseListener(continuation),
                RouteErrorListener(continuation),
            ).send()
        }

    /**
     * Defaults of null make a failed fetch report "No" for both is_route_shown and
     * is_route_tasks_shown.
     */
    private fun sendRouteAnalytics(
        success: Boolean,
        currentRideStatus: HeartbeatInfo,
        routePoints: List<RoutePoint>? = null,
        stopPoints: List<ViaLatLng>? = null,
    ) {
        val parameters = HashMap<String, String?>()
        // Ride and rider ids are added only when the heartbeat carries ride details.
        if (currentRideStatus.rideDetails != null) {
            parameters["ride_id"] = currentRideStatus.rideId.toString()
            parameters["rider_id"] = currentRideStatus.rideInfo?.riderId?.toString()
        }

        parameters["route_id"] = currentRouteId
        parameters["is_route_shown"] = if (routePoints?.isNotEmpty() == true) "Yes" else "No"
        parameters["is_route_tasks_shown"] = if (stopPoints?.isNotEmpty() == true) "Yes" else "No"
        parameters["get_route_successful"] = if (success) "Yes" else "No"
        // Phase follows lastRideStatus, so after a failure it reflects the last successful status.
        parameters["phase"] = if (RideStatus.ACCEPTED == lastRideStatus) "wfr" else "in-ride"

        analyticsTracker.track(
            LegacyAnalyticsEvent(
                "route_refresh_impression",
                EventType.Other,
                parameters,
            ),
        )
    }

    /**
     * Snaps the stored fetched points to the given bearing. When there are no points or no
     * bearing, the old snap is cancelled and the previous snap result is left as it is.
     */
    private fun updateRouteSubscription(bearing: Bearing?) {
        routeDisposable?.dispose()

        val points = vanRouteModelFlow.value?.points ?: emptyList()

        if (points.isEmpty() || bearing == null) return

        // Snapping runs on the computation scheduler and stores its result on the main thread.
        // Errors are only logged, so routeResponseFlow keeps its last value.
        routeDisposable = RouteSnapper(bearing, false, points)
            .createSnapObservable()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::storeRouteResponse) {
                logProjectionError(it)
            }
    }

    private fun logProjectionError(throwable: Throwable) {
        LOGGER.warning("Projection for IRV failed", throwable)
    }

    private fun storeRouteResponse(response: RouteSnapper.SnapResult) {
        routeResponseFlow.value = response
    }

    companion object {
        private val LOGGER = ViaLogger.getLogger(VanRouteController::class.java)
    }

    private class RouteResponseListener(private val continuation: CancellableContinuation<GetRouteResponse>) :
        ResponseListener<GetRouteResponse> {

        /**
         * The isActive check stops a late callback from resuming a continuation that was already
         * cancelled.
         */
        override fun onResponse(response: GetRouteResponse) {
            if (continuation.isActive) {
                continuation.resume(response)
            }
        }
    }

    private class RouteErrorListener(private val continuation: CancellableContinuation<GetRouteResponse>) :
        ErrorListener {

        /**
         * The APIError is rethrown from fetchRoute into the catch branches of updateForRideState.
         */
        override fun onErrorResponse(error: APIError) {
            if (continuation.isActive) {
                continuation.resumeWithException(error)
            }
        }
    }
}
