/*
 * Builds the late-rider data model from leg details, using the current heartbeat to fill gaps. The
 * pickup comes from a leg before the first VIA leg, otherwise from the heartbeat pickup. The
 * destination comes from the final leg, otherwise from the heartbeat drop-off. A candidate becomes
 * an EnteredLocation only when it has both coordinates and a title.
 */
package via.rider.features.im_late.mapper

import via.rider.activities.multileg.MultiLegType
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.im_late.models.ImLateDataModel
import via.rider.frontend.entity.location.EnteredLocation
import via.rider.frontend.entity.location.UserVisibleLocation
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.response.LegDetailsResponse
import via.rider.repository.LocalFeatureToggleRepository

class ImLateDataMapper(
    private val heartbeatInfoRepository: HeartbeatInfoRepository,
    private val localFeatureToggleRepository: LocalFeatureToggleRepository,
) {
    /**
     * Looks only at the final leg. If that leg lacks a drop-off point or title, it returns null
     * rather than searching earlier legs.
     */
    private fun lastLegDropoff(response: LegDetailsResponse): EnteredLocation? {
        val lastLeg = response.legs.orEmpty().lastOrNull()
        return lastLeg
            ?.takeIf {
                it.dropoffLatLng != null && !it.destinationTitle.isNullOrEmpty()
            }?.let {
                EnteredLocation(
                    it.dropoffLatLng,
                    "",
                    it.destinationTitle,
                    "",
                    false,
                )
            }
    }

    /**
     * Example: legs [ride A, walking, via, ride B] give viaIndex 2. The search over [ride A,
     * walking] skips walking and returns ride A's drop-off. With no VIA leg, or only walking legs
     * before it, the result is null.
     */
    private fun viaPrecedingLocation(response: LegDetailsResponse): EnteredLocation? {
        val legs = response.legs.orEmpty()
        val viaIndex =
            legs.indexOfFirst { leg ->
                leg.type == MultiLegType.VIA.type
            }
        if (viaIndex == -1) {
            return null
        }
        val precedingLeg =
            legs
                .subList(0, viaIndex)
                .findLast { leg ->
                    leg.type != MultiLegType.WALKING.type && leg.type != MultiLegType.VIA.type
                }
        return precedingLeg
            ?.takeIf {
                it.dropoffLatLng != null && !it.destinationTitle.isNullOrEmpty()
            }?.let {
                EnteredLocation(
                    it.dropoffLatLng,
                    "",
                    it.destinationTitle,
                    "",
                    false,
                )
            }
    }

    /**
     * Heartbeat locations qualify only with both latlng and shortDescription. The receiver is
     * nullable, so a null input yields null.
     */
    private fun UserVisibleLocation?.toEnteredLocation(): EnteredLocation? =
        this
            ?.takeIf { it.latlng != null && it.shortDescription != null }
            ?.let {
                EnteredLocation(
                    it.latlng,
                    "",
                    it.shortDescription,
                    "",
                    false,
                )
            }

    fun map(response: LegDetailsResponse): ImLateDataModel? {
        // Without a ride id, the method returns before the heartbeat is read.
        val rideId = response.rideId ?: return null
        val heartbeatInfoModel = heartbeatInfoRepository.heartbeatInfo

        val viaLocation = viaPrecedingLocation(response)
        // A VIA-derived pickup wins over the heartbeat pickup even when both exist.
        val triplegPickup =
            viaLocation ?: heartbeatInfoModel.pickupLocation?.toEnteredLocation()

        val triplegDestination =
            lastLegDropoff(response) ?: heartbeatInfoModel.dropoffLocation?.toEnteredLocation()

        return when {
            triplegPickup != null && triplegDestination != null -> {
                ImLateDataModel(
                    rideId = rideId,
                    rideSupplier = RideSupplier.VIA,
                    pickup = triplegPickup,
                    destination = triplegDestination,
                    proposalUuid = heartbeatInfoModel.interModalData?.proposalUUID,
                    blockOnDemandBooking = localFeatureToggleRepository.shouldBlockOnDemandBooking(),
                )
            }

            else -> {
                // If either end is missing, the result is null, so callers must handle an absent
                // model.
                null
            }
        }
    }
}
