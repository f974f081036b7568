package via.rider.statemachine.analytics.events.proposal

import com.google.maps.android.PolyUtil
import via.rider.features.city.CityManager
import via.rider.features.service_area.ServiceAreaUtils
import via.rider.features.service_area.model.ServicePolygon
import via.rider.features.service_area.usecase.GetPolygonByLocationUseCase
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.rider.RiderAccount
import via.rider.viewmodel.mapactivity.entities.PolygonResolution
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection

/**
 * A data class that encapsulates common analytics data for a ride request proposal.
 *
 * This class is used to aggregate the location, polygon, and rider information
 * required to generate analytics event parameters.
 *
 * @property originLatLng The origin location coordinates.
 * @property originManuallySelectedPolygon The origin geofence if manually selected, null otherwise.
 * @property destinationLatLng The destination location coordinates.
 * @property destinationManuallySelectedPolygon The destination geofence if manually selected, null otherwise.
 * @property pickupPolygon The polygon detected at the pickup location.
 * @property passengerCount The number of passengers for the ride.
 * @property cityId The identifier of the current city.
 * @property remainingRideCredit The rider's remaining balance or credit.
 */
internal data class CommonProposalAnalyticsData(
    private val originLatLng: ViaLatLng?,
    private val originManuallySelectedPolygon: ServicePolygon?,
    private val destinationLatLng: ViaLatLng?,
    private val destinationManuallySelectedPolygon: ServicePolygon?,
    private val pickupPolygon: ServicePolygon?,
    private val passengerCount: Int,
    private val cityId: Long,
    private val remainingRideCredit: Double?,
) {
    /**
     * Transforms the data into a map of query parameters for analytics tracking.
     */
    fun toRequestParams(): Map<String, String> =
        mapOf(
            "origin_lat" to originLatLng?.lat.toString(),
            "origin_long" to originLatLng?.lng.toString(),
            "destination_lat" to destinationLatLng?.lat.toString(),
            "destination_long" to destinationLatLng?.lng.toString(),
            "n_passengers" to passengerCount.toString(),
            "request_type" to resolveRequestType(pickupPolygon),
            "city_id" to cityId.toString(),
            "credit_remaining" to remainingRideCredit.toString(),
        )

    /**
     * Precedence is fixed: a manually whitelisted origin beats a manually whitelisted destination,
     * which beats the in-city check. Anything else, including a missing pickup polygon or
     * destination, is "Other".
     */
    private fun resolveRequestType(pickupPolygon: ServicePolygon?): String {
        val originFromAirport = originManuallySelectedPolygon?.isManualWhitelistSelection == true
        val destinationToAirport = destinationManuallySelectedPolygon?.isManualWhitelistSelection == true

        val isDestinationInPickupPolygon =
            if (pickupPolygon != null && destinationLatLng != null) {
                // Passing false tests against rhumb-line edges rather than geodesic ones, so
                // results can differ near long polygon edges.
                PolyUtil.containsLocation(
                    destinationLatLng.googleStyleLatLng,
                    pickupPolygon.latLngList,
                    false,
                )
            } else {
                // Null marks that the check could not run. The when below treats null like false,
                // so the result is never "In city".
                null
            }
        return when {
            // When both ends are manual whitelist selections, this branch wins and the request
            // reports "From airport".
            originFromAirport -> "From airport"
            destinationToAirport -> "To airport"
            isDestinationInPickupPolygon == true -> "In city"
            else -> "Other"
        }
    }

    /**
     * Builds the data from the current selections. City id and ride credit are read once, at call
     * time.
     */
    object Factory {
        fun create(
            originSelection: UserLocationSelection?,
            destinationSelection: UserLocationSelection?,
            riderAccount: RiderAccount,
            cityRepository: CityManager,
            getPolygonByLocation: GetPolygonByLocationUseCase,
            passengerCount: Int,
        ): CommonProposalAnalyticsData {
            val originLatLng = originSelection?.latLng
            // A null origin is passed through as a null point rather than skipping the lookup.
            val pickupPolygon = getPolygonByLocation.execute(originLatLng?.let(ServiceAreaUtils::toGeoPoint), true)

            // Only a manual-selection resolution counts. Any other resolution, or none, leaves
            // this null, so the origin cannot yield "From airport".
            val originManuallySelectedPolygon =
                (originSelection?.locationResolution?.resolvedPolygon as? PolygonResolution.ResolvedManualSelectionPolygon)
                    ?.polygon

            val destinationManuallySelectedPolygon =
                (destinationSelection?.locationResolution?.resolvedPolygon as? PolygonResolution.ResolvedManualSelectionPolygon)
                    ?.polygon

            return CommonProposalAnalyticsData(
                originLatLng = originLatLng,
                originManuallySelectedPolygon = originManuallySelectedPolygon,
                destinationLatLng = destinationSelection?.latLng,
                destinationManuallySelectedPolygon = destinationManuallySelectedPolygon,
                pickupPolygon = pickupPolygon,
                passengerCount = passengerCount,
                cityId = cityRepository.cityId,
                remainingRideCredit = riderAccount.accountBalance.balanceRideCredit,
            )
        }
    }
}
