/*
 * Carries the display data for one proposal card: pickup ETA, addresses, costs, trip legs,
 * ride-type flags, map element containers and coordinates. The proposal ID comes from the
 * ProposalModel interface. One derived property, hasQualifyingLeg, is recomputed on each read from
 * rideSupplier and legsPreview.
 */
package via.rider.features.proposal.model

import via.rider.features.flexity_reader.data.network.model.ExternalProviderType
import via.rider.features.intermodal.model.LegPreview
import via.rider.features.intermodal.model.isQualifyingLeg
import via.rider.features.intermodal.model.isSkippedInPreview
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.trip_details.model.PickupTimeConfig
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.ride.RideSupplier

/**
 * The data-class equals, hashCode and copy cover only the constructor fields. Fields such as
 * requestId, the costs, rideSupplier and the pickup and dropoff coordinates are nullable but have
 * no default, so every caller must pass them explicitly.
 */
data class ProposalCardUIModel(
    override val proposalId: ProposalId,
    val requestId: String?,
    val pickupEtaDisplay: TimeDisplay = TimeDisplay.NoTime,
    val pickupAddressDescription: String?,
    val tripLegList: List<TripLeg>?,
    val priceChangeReason: String? = null,
    val originalRideCost: String?,
    val actualRideCost: String?,
    val tollPrice: String?,
    val arrivalTime: String?,
    val totalTripDuration: String?,
    val proposalButtonModel: ProposalButtonModel? = null,
    val isHighWay: Boolean = false,
    val isQrBadgeDisplayed: Boolean = false,
    val isPrivateRide: Boolean = false,
    val isExpressRide: Boolean = false,
    val isExternalProvider: Boolean = false,
    val shouldShowPriceBreakdown: Boolean = false,
    val isFromPrefixNeeded: Boolean = false,
    val rideSupplier: RideSupplier?,
    val labels: List<LegLabel> = emptyList(),
    val pickupMapElementsModelsContainer: MapElementsModelsContainer = MapElementsModelsContainer(),
    val routeOverviewMapElementsModelsContainer: MapElementsModelsContainer = MapElementsModelsContainer(),
    val originLatLng: ViaLatLng,
    val destinationLatLng: ViaLatLng,
    val pickupLatLng: ViaLatLng?,
    val dropoffLatLng:ViaLatLng?,
    val externalProviderType: ExternalProviderType? = null,
    val frequencyRecurringDescription:String? = null,
    val isPrebookingRide: Boolean = false,
    val legsPreview: List<LegPreview>? = null,
    val pickupTimeConfig: PickupTimeConfig? = null,
    val prescheduledRideId: Long? = null,
    val liveTripIds: Map<String, Boolean> = emptyMap(),
) : ProposalModel {

    // Public transport always qualifies; otherwise the first leg not skipped in the preview decides.
    val hasQualifyingLeg: Boolean
        get() = when {
            // A null legsPreview, or one with every leg skipped, gives false. Because this
            // property is declared in the body, it is not part of equals.
            rideSupplier == RideSupplier.PUBLIC_TRANSPORT -> true
            else -> legsPreview?.firstOrNull { !it.isSkippedInPreview() }?.isQualifyingLeg() == true
        }
}
