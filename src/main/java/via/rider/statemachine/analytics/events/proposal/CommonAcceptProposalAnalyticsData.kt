/*
 * Builds the shared analytics properties recorded when a rider accepts a ride proposal.
 * Factory.create reads the current state's proposal payload, the proposal container, the map
 * screen's origin and destination selections, kiosk mode and feature toggles, and packs them into
 * one immutable snapshot. toAnalyticsMap then turns that snapshot into string values under fixed
 * event keys. The result is a mutable map, so a caller can add or change entries before sending
 * it.
 */
package via.rider.statemachine.analytics.events.proposal

import via.rider.AppComponent
import via.rider.frontend.entity.ride.ProposalType
import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.managers.ConfigManager.KioskModeFlags
import via.rider.model.LocationSource
import via.rider.model.ProposalDeeplinkWrapper
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.analytics.RideAnalytics
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.util.GooglePayUtils
import via.statemachine.State

/**
 * Nullable fields pass through to the map as null or as their text, while the enum fields are
 * turned into fixed lowercase strings by toAnalyticsMap.
 */
data class CommonAcceptProposalAnalyticsData(
        val bookRideFlow: BookRideFlow,
        val clickOrigin: BookRideClickOrigin,
        val proposalId: Long?,
        val proposalUuid: String?,
        val rideType: String?,
        val rideSupplier: RideSupplier?,
        val originalPriceInCents: Double?,
        val rideCost: Int?,
        val currencyCode: String?,
        val timeToBookDuration: String?,
        val proposalType: String?,
        val isKiosk: Boolean,
        val proposalDeeplink: ProposalDeeplinkWrapper?,
        val originFavoriteLabel: String?,
        val destinationFavoriteLabel: String?,
        val walkingDistanceInMeters: Int?,
        val prescheduledRideSeriesId: Long?,
        val preSchedulingToggleStatus: PreschedulingToggleStatus,
) {
    fun toAnalyticsMap(): MutableMap<String, String?> {
        // Off yields null rather than a word, so the prescheduling_toggle_on key is still present
        // but carries no value.
        val preschedulingToggleValue =
                when (preSchedulingToggleStatus) {
                    PreschedulingToggleStatus.V1 -> "prescheduling_rides_v1"
                    PreschedulingToggleStatus.V3 -> "prescheduling_rides_v3"
                    PreschedulingToggleStatus.Off -> null
                }

        // Every key is present in the result whatever the field values are. The when expressions
        // over the enums below have no else branch, so adding a constant to BookRideFlow or
        // BookRideClickOrigin stops compilation until it gets a string here.
        return mutableMapOf(
                "proposal_id" to proposalId?.toString(),
                "proposal_uuid" to proposalUuid,
                "proposal_ride_type" to rideType,
                "ride_supplier" to rideSupplier?.toString(),
                "original_ride_cost" to originalPriceInCents?.toString(),
                "ride_cost" to rideCost.toString(),
                "ride_cost_currency" to currencyCode,
                "time to book a ride" to timeToBookDuration,
                "proposal_type" to proposalType,
                "source" to if (isKiosk) "kiosk" else null,
                "is_generated_by_deeplink" to if (proposalDeeplink != null) "True" else "False",
                "referrer" to proposalDeeplink?.vendor,
                "quote_price_in_cents" to proposalDeeplink?.priceCents.toString(),
                "quote_eta_in_minutes" to proposalDeeplink?.etaMinutes.toString(),
                "walking_distance" to walkingDistanceInMeters.toString(),
                "prescheduled_recurring_series_id" to prescheduledRideSeriesId.toString(),
                "prescheduling_toggle_on" to preschedulingToggleValue,
                "origin_favorite_label" to (originFavoriteLabel ?: "N/A"),
                "destination_favorite_label" to (destinationFavoriteLabel ?: "N/A"),
                "flow" to when (bookRideFlow) {
                    BookRideFlow.PreBook -> "prebook"
                    BookRideFlow.OnDemand -> "on_demand"
                },
                "origin" to when (clickOrigin) {
                    BookRideClickOrigin.Proposals -> "proposals"
                    BookRideClickOrigin.TripDetails -> "trip_details"
                }
        )
    }

    /**
     * Holds no state of its own; every call to create reads the global singletons and feature
     * flags fresh at that moment.
     */
    object Factory {
        private fun resolvePreschedulingToggle(): PreschedulingToggleStatus {
            // The !! throws a NullPointerException if the repositories container has no feature
            // toggle repository yet.
            val featureToggleRepository = RepositoriesContainer.getInstance().featureToggleRepository!!

            // V3 needs both the V3 flag and the prescheduling permission; V1 needs only the permission
            val isPreschedulingV3Enabled = featureToggleRepository.isPreschedulingV3Enabled()
            val allowTogglePrescheduling = featureToggleRepository.allowPreschedulingRides()

            // With the permission on, the V3 flag picks V3; with the permission off, neither value
            // is set, so the result is Off even when the V3 flag is on.
            val valueV3 = isPreschedulingV3Enabled && allowTogglePrescheduling
            // Flag combinations: V3 on with permission on gives V3, V3 off with permission on
            // gives V1, and any combination with permission off gives Off.
            val valueV1 = !isPreschedulingV3Enabled && allowTogglePrescheduling

            // The two values can never both be true, so the order of the branches does not change
            // the result.
            return when {
                valueV3 -> PreschedulingToggleStatus.V3
                valueV1 -> PreschedulingToggleStatus.V1
                else -> PreschedulingToggleStatus.Off
            }
        }

        fun create(
                state: State<*>,
                proposalContainer: RideProposalContainer,
                clickOrigin: BookRideClickOrigin,
                bookRideFlow: BookRideFlow,
        ): CommonAcceptProposalAnalyticsData {

            // The user's current origin and destination come from the map activity state, not from
            // the proposal, so the favorite labels reflect what the rider selected on the map.
            val originDestinationSelectionRepository =
                    AppComponent.getInstance().getMapActivityState()
            val userOrigin = originDestinationSelectionRepository.getOriginSelection()
            val userDestination = originDestinationSelectionRepository.getDestinationSelection()

            val proposal = proposalContainer.proposal
            // The unchecked cast throws ClassCastException if this is called with a state whose
            // payload is not a ProposalStatePayload.
            val payload = state.payload as ProposalStatePayload
            val rideInfo = proposal.rideInfo

            val proposalId = proposal.proposalId
            val proposalUuid = proposal.proposalUUID
            val rideType = RideAnalytics.getAnalyticsRideType(proposal!!, proposalContainer.rideSupplier)
            val rideSupplier = proposalContainer.rideSupplier
            // Divides by 100.0 when a price is present, so 1250 becomes 12.5; a missing price
            // stays null.
            val originPriceInCents = rideInfo.originalPrice?.let { it / 100.0 }
            val rideCost = rideInfo.rideCost
            val currencyCode = GooglePayUtils.getCurrencyCode(proposalContainer.currency)
            // A container with no proposal type gives null, which reaches the proposal_type key
            // unchanged.
            val proposalType =
                    when (proposalContainer.proposalType) {
                        ProposalType.IMMEDIATE -> "immediate"
                        ProposalType.PENDING -> "pending"
                        null -> null
                    }
            val isKiosk = KioskModeFlags.isKioskModeEnabled()
            val proposalDeeplink = payload.proposalDeeplink

            // The safe cast gives null when the selection is missing or its location type is not a
            // favorite; toAnalyticsMap then reports that as "N/A".
            val originFavoriteLabel =
                    (userOrigin?.locationType as? LocationSource.Favorites)?.name

            val destinationFavoriteLabel =
                    (userDestination?.locationType as? LocationSource.Favorites)?.name

            val walkingDistanceInMeters = rideInfo.pickup?.walkingDistanceInMeters?.toInt()

            val prescheduledRideSeriesId = proposal.prescheduledRideId
            // Resolved on every create call, so a toggle change takes effect on the next accepted
            // proposal.
            val resolvedToggleStatus = resolvePreschedulingToggle()

            // timeToBookDuration is always null from this factory, so the "time to book a ride"
            // key stays null unless a caller builds a copy with it set.
            return CommonAcceptProposalAnalyticsData(
                    bookRideFlow = bookRideFlow,
                    clickOrigin = clickOrigin,
                    proposalId = proposalId,
                    proposalUuid = proposalUuid,
                    rideType = rideType,
                    rideSupplier = rideSupplier,
                    originalPriceInCents = originPriceInCents,
                    rideCost = rideCost,
                    currencyCode = currencyCode,
                    timeToBookDuration = null,
                    proposalType = proposalType,
                    isKiosk = isKiosk,
                    proposalDeeplink = proposalDeeplink,
                    originFavoriteLabel = originFavoriteLabel,
                    destinationFavoriteLabel = destinationFavoriteLabel,
                    walkingDistanceInMeters = walkingDistanceInMeters,
                    prescheduledRideSeriesId = prescheduledRideSeriesId,
                    preSchedulingToggleStatus = resolvedToggleStatus
            )
        }
    }
}
