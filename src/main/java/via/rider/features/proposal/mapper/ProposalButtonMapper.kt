package via.rider.features.proposal.mapper

import hinwech.neumunster.R
import via.rider.ViaRiderApplication
import via.rider.features.booking_flow.usecases.BookingScheduleRideSelectViewModelDelegate
import via.rider.features.booking_flow.usecases.getSelectedTimeslot
import via.rider.features.flexity_reader.data.network.model.ExternalProviderType
import via.rider.features.flexity_reader.data.network.model.ProductType
import via.rider.features.flexity_reader.data.network.model.ProposalOption
import via.rider.features.proposal.model.ProposalButtonModel
import via.rider.frontend.entity.ride.RideProposalContainer

/**
 * Converts [RideProposalContainer] + [ProposalOption] into [ProposalButtonModel].
 *
 * Needs [bookingScheduleRideSelectViewModelDelegate] to detect reservation availability.
 */
class ProposalButtonMapper(
    private val bookingScheduleRideSelectViewModelDelegate: BookingScheduleRideSelectViewModelDelegate,
) {
    /**
     * Builds the CTA button state from proposal container + option.
     * CTA text precedence:
     * 1) Explicit [RideProposalContainer.callToActionButtonText] (always wins)
     * 2) Waymo deep-link fallback
     * 3) Scheduler-aware fallback (reservation vs regular booking)
     * 4) Generic booking fallback
     */
    fun buildCtaState(
        proposalContainer: RideProposalContainer?,
        proposalOption: ProposalOption?,
    ): ProposalButtonModel {
        val resources = ViaRiderApplication.getInstance().localizedResources
        val price = proposalContainer?.proposal?.rideInfo?.rideCostAsString

        return when {
            // With no container, there is no proposal to price, so only the generic label is
            // shown.
            proposalContainer == null ->
                ProposalButtonModel(text = resources.getString(R.string.book_ride_cta_button))

            // Checked before the Waymo and reservation branches, so a non-empty server label
            // always wins. An empty string counts as absent and falls through.
            hasCallToActionText(proposalContainer) ->
                ProposalButtonModel(
                    text = proposalContainer.callToActionButtonText ?: ""
                )

            // Only the Waymo deep-link variant carries the external-app icon. The other branches
            // show text and price only.
            isWaymoDeepLink(proposalOption) -> ProposalButtonModel(
                text = ViaRiderApplication.getInstance().getString(R.string.proposal_cta_waymo_deeplink_text),
                iconRes = R.drawable.ic_menu_external_app,
                price = price,
            )

            isReservationAvailable() -> ProposalButtonModel(
                text = resources.getString(R.string.reserve_ride),
                price = price,
            )

            else -> ProposalButtonModel(
                text = resources.getString(R.string.book_ride_cta_button),
                price = price,
            )
        }
    }

    /** Explicit CTA text always becomes button label. */
    private fun hasCallToActionText(proposalContainer: RideProposalContainer): Boolean {
        return !proposalContainer.callToActionButtonText.isNullOrEmpty()
    }

    /** True when the option is a deep link to the Waymo external provider. */
    private fun isWaymoDeepLink(proposalOption: ProposalOption?): Boolean {
        return proposalOption?.productType == ProductType.DEEP_LINK &&
            (proposalOption.proposalTypeData.externalProviderType == ExternalProviderType.WAYMO)
    }

    /**
     * Reservation button is relevant only for scheduled future timeslots.
     * "Pickup ASAP" should show regular booking CTA.
     */
    private fun isReservationAvailable(): Boolean {
        // When no schedule is selected, the regular booking label is shown.
        val schedule = bookingScheduleRideSelectViewModelDelegate.getSelectedTimeZonedSchedule() ?: return false
        val timeslot = schedule.getSelectedTimeslot()
        // A missing timeslot is treated like "now", so it falls back to the regular booking label.
        return timeslot != null && !timeslot.isNow
    }
}
