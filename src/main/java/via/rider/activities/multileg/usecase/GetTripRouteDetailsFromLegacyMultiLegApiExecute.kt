/*
 * Maps a legacy leg-details network result to a trip route through TripRouteMapper.mapResponse,
 * taking most arguments from the request.
 */
package via.rider.activities.multileg.usecase

import via.rider.features.trip_details.mapper.TripRouteMapper
import via.rider.frontend.network.ApiGetNetworkResult
import via.rider.frontend.network.NetworkResult
import via.rider.frontend.response.LegDetailsResponse

/**
 * Only a NetworkResult.Success yields leg details; any other result passes null. onComplete
 * becomes showMissedTripAlert, apiName and pickupTimeConfig come from the request, useTypeData is
 * null and isMultiLegTrip is false.
 */
internal suspend fun TripRouteMapper.mapTripRouteDetails(
    parameters: GetTripRouteDetailsFromLegacyMultiLegApi.LegsRequest,
    networkResult: ApiGetNetworkResult<LegDetailsResponse>
) = mapResponse(
    context = parameters.context,
    tripId = parameters.tripId,
    proposalId = parameters.proposalId,
    apiName = parameters.apiName,
    legDetailsResponse = (networkResult.result as? NetworkResult.Success)?.result,
    showMissedTripAlert = parameters.onComplete,
    rideStatus = parameters.rideStatus,
    useTypeData = null,
    isMultiLegTrip = false,
    tripPosition = parameters.tripPosition,
    rideFlowType = parameters.rideFlowType,
    suggestedRideId = parameters.suggestedRideId,
    pickupTimeConfig = parameters.pickupTimeConfig
)
