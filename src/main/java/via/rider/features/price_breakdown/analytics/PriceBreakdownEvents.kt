/*
 * Two analytics events for a proposal's price breakdown: one when the rider opens it and one when
 * it has loaded and shows. Both need analytics consent and fill the same three parameter keys, so
 * both events describe the same rider, proposal and supplier in the same way.
 */
package via.rider.features.price_breakdown.analytics

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.frontend.entity.ride.RideSupplier
import via.sdk.consentmanager.ConsentType

/** The rider opened the price breakdown of a proposal. */
class ProposalExtraInfoClick(riderId: String?, proposalId: Long, rideSupplier: RideSupplier?) :
    BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "proposal_extra_info_click"

    init {
        parameters["rider_id"] = stringOrNull(riderId)
        parameters["proposal_id"] = proposalId.toString()
        // The supplier is sent as its toString text; a null supplier reaches stringOrNull as null.
        parameters["ride_supplier"] = stringOrNull(rideSupplier?.toString())
    }
}

/** The price breakdown loaded and is shown. */
class PriceBreakdownImpressionEvent(riderId: String?, proposalId: Long, rideSupplier: RideSupplier?) :
    BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {
    override val name = "price_breakdown_impression"

    init {
        parameters["rider_id"] = stringOrNull(riderId)
        parameters["proposal_id"] = proposalId.toString()
        parameters["ride_supplier"] = stringOrNull(rideSupplier?.toString())
    }
}
