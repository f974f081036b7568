/*
 * Carries a successful booking to the UI: the accepted proposal, the server response, and whether
 * to show the recurring intermodal disclaimer.
 */
package via.rider.features.accept_proposals.viewmodel

import java.io.Serializable
import via.rider.features.accept_proposals.models.AcceptProposalModel
import via.rider.frontend.response.PrescheduledRecurringRideResponse

data class PrescheduleBookingSuccessModel(
    val acceptProposalModel: AcceptProposalModel,
    val showRecurringIntermodalDisclaimer: Boolean,
    val response: PrescheduledRecurringRideResponse,
) : Serializable
