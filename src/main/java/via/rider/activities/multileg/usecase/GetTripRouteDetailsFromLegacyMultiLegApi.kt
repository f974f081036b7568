/*
 * Loads the leg details of one proposal and turns them into a trip route model, returning the
 * model together with the raw response. Credentials are picked first from the JWT state, then the
 * repository call is made with the current city and the client details. A success response is
 * wrapped with the call's inputs in a LegsRequest, whose fields are handed one by one to
 * TripRouteMapper.
 */
package via.rider.activities.multileg.usecase

import android.content.Context
import via.rider.account.AccountRepository
import via.rider.activities.multileg.MultiLegRepository
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManagerLocator
import via.rider.features.trip_details.mapper.TripRouteMapper
import via.rider.features.trip_details.model.PickupTimeConfig
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.entity.ride.recurring.RecurringType
import via.rider.frontend.network.NetworkResult
import via.rider.frontend.request.LegsDetailsFlowType
import via.rider.frontend.response.LegDetailsResponse
import via.rider.util.ClientUtil

/**
 * Fetches the legs of a journey through the legs-details API and maps them to the trip route the drawer shows.
 * A failed request throws its error.
 */
class GetTripRouteDetailsFromLegacyMultiLegApi(
    private val multiLegRepository: MultiLegRepository,
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val clientUtil: ClientUtil,
) {
    /**
     * Input of execute. proposalType reaches the mapper as its API name, and onComplete becomes
     * its missed-trip alert callback.
     */
    class Params(
        val context: Context,
        val proposalId: String?,
        val proposalType: String,
        val recurringRideType: RecurringType?,
        val rideStatus: RideStatus?,
        val requestLiveEta: Boolean,
        val passengersCount: Int?,
        val legsDetailsFlowType: LegsDetailsFlowType?,
        val onComplete: (() -> Unit)?,
        val proposalPrice: String,
        val pickupTimeConfig: PickupTimeConfig,
    )

    /**
     * Holds the mapper arguments. execute uses the response uuid as the trip id and leaves
     * tripPosition and suggestedRideId null.
     */
    class LegsRequest(
        val context: Context,
        val tripId: String?,
        val proposalId: String?,
        val apiName: String?,
        val onComplete: (() -> Unit)?,
        val rideStatus: RideStatus?,
        val tripPosition: Int?,
        val rideFlowType: LegsDetailsFlowType?,
        val suggestedRideId: Long?,
        val pickupTimeConfig: PickupTimeConfig,
    )

    suspend fun execute(params: Params): Pair<TripRouteUIModel, LegDetailsResponse> {
        /**
         * With a JWT session no stored credentials are sent; otherwise the stored ones are sent,
         * or null when none are stored.
         */
        val whoAmI = if (isUserJwtAuthenticatedUseCase.isAuthenticated) null else accountRepository.getCredentials().orElse(null)
        /**
         * The city id is read at call time, so the request follows whichever city is current when
         * execute runs.
         */
        val result = multiLegRepository.fetchLegDetails(
            whoAmI,
            CityManagerLocator.getCityManager().getCurrentCityId(),
            clientUtil.getClientDetails(),
            params.proposalId,
            params.rideStatus,
            params.requestLiveEta,
            params.legsDetailsFlowType,
        )
        /**
         * A failure that carries no exception of its own becomes an IllegalStateException naming
         * the proposal id, so every failure reaches the caller as a throw.
         */
        val response = when (result) {
            is NetworkResult.Success -> result.response
            is NetworkResult.Failure -> throw result.exception ?: IllegalStateException("legs of ${params.proposalId} not loaded")
        }
        val request = LegsRequest(
            params.context, response.uuid, params.proposalId, params.proposalType, params.onComplete,
            params.rideStatus, null, params.legsDetailsFlowType, null, params.pickupTimeConfig,
        )
        /**
         * On this path isMultiLegTrip is always false and useTypeData always null.
         */
        val route = TripRouteMapper.mapResponse(
            context = request.context,
            tripId = request.tripId,
            proposalId = request.proposalId,
            apiName = request.apiName,
            legDetailsResponse = response,
            showMissedTripAlert = request.onComplete,
            rideStatus = request.rideStatus,
            useTypeData = null,
            isMultiLegTrip = false,
            tripPosition = request.tripPosition,
            rideFlowType = request.rideFlowType,
            suggestedRideId = request.suggestedRideId,
            pickupTimeConfig = request.pickupTimeConfig,
        )
        /**
         * The response goes back beside the route, so callers can read fields the route model does
         * not carry.
         */
        return route to response
    }
}
