/*
 * Maps a multi-leg leg-details network result to a trip route through TripRouteMapper.mapResponse.
 */
package via.rider.activities.multileg.usecase

import via.rider.features.trip_details.mapper.TripRouteMapper
import via.rider.frontend.network.ApiGetNetworkResult
import via.rider.frontend.response.LegDetailsResponse

/**
 * Unlike the legacy overload, it passes networkResult.result as it is, sets apiName to null, uses
 * the request's useTypeData and sets isMultiLegTrip to true. It supplies no suggestedRideId or
 * pickupTimeConfig.
 */
internal suspend fun TripRouteMapper.mapTripRouteDetails(
    parameters: GetTripRouteDetailsFromMultiLegApi.LegsRequest,
    networkResult: ApiGetNetworkResult<LegDetailsResponse>
) = mapResponse(
    context = parameters.context,
    tripId = parameters.tripId,
    proposalId = parameters.proposalId,
    apiName = null,
    legDetailsResponse = networkResult.result,
    showMissedTripAlert = parameters.onComplete,
    rideStatus = parameters.rideStatus,
    useTypeData = parameters.useTypeData,
    isMultiLegTrip = true,
    tripPosition = parameters.tripPosition,
    rideFlowType = parameters.rideFlowType
)
