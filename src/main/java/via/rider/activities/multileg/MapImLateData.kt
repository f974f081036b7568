/*
 * Maps a legs response with the view model's imLateMapper and returns the result.
 */
package via.rider.activities.multileg

import via.rider.frontend.response.LegDetailsResponse

private fun TripDetailsViewModel.mapImLateData(
    legsResponse: LegDetailsResponse
) = imLateMapper.map(legsResponse)
