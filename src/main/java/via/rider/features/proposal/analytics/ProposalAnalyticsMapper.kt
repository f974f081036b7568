/*
 * Builds analytics data for a ride proposal and turns it into a proposal impression event.
 * createAnalyticsData looks the proposal up in the prescheduled-ride validation response of a
 * PrescheduleProposalsListState and in the section map shown to the rider. From those it collects
 * positions, option counts, leg totals, currency and a RideProposalContainer. Any other non-null
 * state yields defaults. createImpressionEvent reads that AnalyticsProposalData, adds intermodal
 * and prebooking flags from the two injected use cases, and builds a ProposalImpressionEvent.
 */
package via.rider.features.proposal.analytics

import android.text.TextUtils


import via.rider.activities.multileg.usecase.IsInterModalUseCase
import via.rider.common.analytics.IsRideConsideredForNowUseCase
import via.rider.components.timepicker.timeslots.RideSchedule
import via.rider.features.intermodal.model.IntermodalLegMapper
import via.rider.features.proposal.model.LegLabel
import via.rider.features.proposal.model.ProposalId
import via.rider.features.proposal.model.ProposalSection
import via.rider.features.proposal.model.ProposalSectionMap
import via.rider.frontend.entity.ride.ProposalType
import via.rider.frontend.entity.ride.RideProposal
import via.rider.frontend.entity.ride.RideProposalContainer
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.util.GooglePayUtils

class ProposalAnalyticsMapper(
    private val isRideConsideredForNowUseCase: IsRideConsideredForNowUseCase,
    private val isInterModalUseCase: IsInterModalUseCase,
) {
    /**
     * Assigning proposalType writes back to the receiver, so the RideProposal itself keeps the
     * default after conversion. The container is always built as ProposalType.IMMEDIATE, with the
     * supplier defaulting to VIA and an empty call-to-action text passed as null.
     */
    private fun RideProposal.toContainer(): RideProposalContainer {
        // Proposals without a type are reported as scheduled rides.
        proposalType = if (!TextUtils.isEmpty(proposalType)) proposalType else "scheduled_rides"
        return RideProposalContainer(
            ProposalType.IMMEDIATE,
            this,
            rideSupplier ?: RideSupplier.VIA,
            null,
            false,
            null,
            null,
            false,
            rideCategoryLabel,
            null,
            doEtaInfo,
            false,
            isShowPublicTransportWfr,
            callToActionButtonText.takeIf { !TextUtils.isEmpty(it) },
            canShowRoute(),
        )
    }

    /** The container [proposal] is booked and reported with. */
    fun containerFor(proposal: RideProposal): RideProposalContainer = proposal.toContainer()

    private fun ProposalSection.sectionTitleOrEmpty(): String = title ?: ""

    fun createAnalyticsData(
        proposalId: ProposalId,
        alternativeDeparturesTitle: String?,
        sectionsProposals: ProposalSectionMap,
        state: ProposalState<*>?,
        labels: List<LegLabel>?,
        proposalRequestId: String?,
        rideSchedule: RideSchedule?,
        externalProviderType: String?,
    ): AnalyticsProposalData? {
        // A null state gives no analytics data at all. A non-null state that is not a preschedule
        // list still yields data, built from the defaults below.
        if (state == null) return null
        // These defaults are what a non-preschedule state reports: empty request UUID, section and
        // currency, zero positions and counts, and a null container. The leg totals stay 0 here,
        // while a preschedule proposal without a legs preview gets 1.
        var responseUuid: String? = ""
        var proposalPosition = 0
        var proposalSection = ""
        var proposalPositionInSection = 0
        var proposalContainer: RideProposalContainer? = null
        var currencyCode = ""
        var totalViaLegs = 0
        var totalLegs = 0
        var totalProposalsOptions = 0
        var totalSectionProposalsOptions = 0
        var proposalPositionSupplier: Int? = null
        if (state is PrescheduleProposalsListState) {
            // The cast is unchecked, so a PrescheduleProposalsListState must carry a
            // PrescheduleStatePayload or this throws ClassCastException.
            val prescheduleStatePayload = state.payload as PrescheduleStatePayload
            val proposalsResponse = prescheduleStatePayload.validatePrescheduledRideResponse
            if (proposalsResponse == null) {
                return null
            }
            // The proposal details are matched by UUID, while the positions below are matched by
            // numeric proposalId. Either lookup can miss independently.
            val validateProposalInfo = proposalsResponse.proposals?.firstOrNull { it.proposalUUID == proposalId.proposalUuid }

            responseUuid = proposalsResponse.uuid
            // The proposal's own currency as an ISO code; USD when the proposal gives none.
            currencyCode = GooglePayUtils.getCurrencyCode(validateProposalInfo?.currency)

            // The Elvis operator returns null only when the proposals list itself is null. A
            // proposal absent from the list gives indexOfFirst's -1, which is reported as the
            // position.
            proposalPosition =
                proposalsResponse.proposals
                    ?.indexOfFirst { it.proposalId == proposalId.proposalId }
                    ?: return null

            proposalContainer = validateProposalInfo?.toContainer()

            // Every section is searched, but only the first one in map iteration order that holds
            // the proposal and has a non-null title is kept. For example, if the proposal sits at
            // index 2 of a titled section, the result is that title paired with 2.
            val foundSection =
                sectionsProposals.entries
                    .mapNotNull { (section, sectionProposals) ->
                        val index =
                            sectionProposals.indexOfFirst { proposal ->
                                proposal.proposalId?.proposalId == proposalId.proposalId
                            }
                        if (index >= 0 && section.title != null) {
                            section.sectionTitleOrEmpty() to index
                        } else {
                            null
                        }
                    }.firstOrNull()

            // No match leaves an empty section name and position 0. A rider cannot tell this apart
            // from the first slot of a section.
            proposalSection = foundSection?.first.orEmpty()
            proposalPositionInSection = foundSection?.second ?: 0

            // The count comes from the mapped legs preview and falls back to 1 when there is no
            // proposal or no legs preview.
            totalViaLegs =
                validateProposalInfo
                    ?.rideInfo
                    ?.legsPreview
                    ?.let(IntermodalLegMapper::fromLegsPreview)
                    ?.size ?: 1
            // This uses the nullable mapper, so a null mapping also falls back to 1.
            totalLegs =
                validateProposalInfo?.rideInfo?.legsPreview?.let(
                    IntermodalLegMapper::fromLegsPreviewOrNull,
                )?.size ?: 1

            totalProposalsOptions = proposalsResponse.proposals?.size ?: 0
            // This match compares whole ProposalId values, whereas the section search above
            // compares their inner proposalId fields. The two can pick different sections when
            // those notions differ.
            totalSectionProposalsOptions =
                sectionsProposals.entries
                    .firstOrNull { (_, proposals) ->
                        proposals.any { it.proposalId == proposalId }
                    }?.value
                    ?.size ?: 0
            // Position among non-VIA proposals only. For example, with [VIA a, X b, Y c] and
            // target c, the filtered list is [b, c] and the result is 1. If the proposal is
            // missing or is itself VIA, -1 becomes null.
            proposalPositionSupplier =
                proposalsResponse.proposals?.filter { it.rideSupplier != RideSupplier.VIA }?.indexOfFirst { it.proposalId == proposalId.proposalId }
                    ?.takeIf { it != -1 }
        }
        // The caller's request ID wins when non-empty. Otherwise the response UUID is used, which
        // is an empty string outside preschedule states and may be null inside them.
        return AnalyticsProposalData(
            requestID = proposalRequestId?.takeIf { it.isNotEmpty() } ?: responseUuid,
            proposalPosition = proposalPosition,
            proposalSection = proposalSection,
            proposalPositionInSection = proposalPositionInSection,
            proposal = proposalContainer,
            currencyCode = currencyCode,
            labels = labels,
            alternativeDeparturesTitle = alternativeDeparturesTitle,
            rideSchedule = rideSchedule,
            totalViaLegs = totalViaLegs,
            totalLegs = totalLegs,
            totalProposalsOptions = totalProposalsOptions,
            totalSectionProposalsOptions = totalSectionProposalsOptions,
            externalProviderType = externalProviderType,
            tripPositionViaExcluded = proposalPositionSupplier,
        )
    }

    /**
     * Produces no event when the analytics data lacks a proposal ID. Otherwise it copies the data
     * field by field and computes the intermodal and prebooking flags from the proposal's legs
     * preview and the schedule's start time.
     */
    fun createImpressionEvent(
        analyticsData: AnalyticsProposalData,
    ): ProposalImpressionEvent? {
        if (analyticsData.hasNoProposalId()) return null
        val proposal = analyticsData.proposal
        val proposalRideInfo = proposal?.proposal?.rideInfo
        val isIntermodalRide = isInterModalUseCase(proposalRideInfo?.legsPreview)
        val rideStartTime = analyticsData.rideSchedule?.startTime
        // isPrebooking is the negation of the "ride considered for now" check on the start time.
        // The use case also receives the start time when no schedule was given, in which case it
        // is null.
        return ProposalImpressionEvent(
            rideProposalContainer = proposal,
            position = analyticsData.proposalPosition,
            currencyCode = analyticsData.currencyCode,
            proposalSection = analyticsData.proposalSection,
            proposalPositionInSection = analyticsData.proposalPositionInSection,
            requestUUID = analyticsData.requestID.orEmpty(),
            labels = analyticsData.labels.orEmpty(),
            alternativeDeparturesTitle = analyticsData.alternativeDeparturesTitle,
            isRecurring = analyticsData.rideSchedule?.isRecurring == true,
            isIntermodal = isIntermodalRide,
            isPrebooking = !isRideConsideredForNowUseCase(rideStartTime),
            totalViaLegs = analyticsData.totalViaLegs,
            totalLegs = analyticsData.totalLegs,
            totalProposalsOptions = analyticsData.totalProposalsOptions,
            totalSectionProposalsOptions = analyticsData.totalSectionProposalsOptions,
            externalProviderType = analyticsData.externalProviderType,
        )
    }
}
