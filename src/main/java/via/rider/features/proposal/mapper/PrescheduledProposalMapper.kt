/*
 * Turns a prescheduled-ride validation response into a proposal model grouped by section.
 * mapPrescheduledRide starts from a map holding a list for every SectionType. It routes the single
 * proposal, then each listed proposal, then each unavailable provider into the public
 * transportation or general list through getSectionType. Proposals are built by a ProposalMapper
 * taken from the application's entry point, and unavailable providers by
 * UnavailableProviderMappers. Badges come from the General list only, and buildSectionsModel then
 * attaches titles and badges and drops empty sections.
 */
package via.rider.features.proposal.mapper

import android.content.res.Resources
import via.rider.ViaRiderApplication
import via.rider.components.timepicker.timeslots.RideSchedule
import via.rider.features.proposal.di.ProposalFlowsEntryPoint
import via.rider.features.proposal.model.ProposalListSection
import via.rider.features.proposal.model.ProposalModel
import via.rider.features.proposal.model.ProposalSectionMap
import via.rider.features.proposal.model.SectionBadge
import via.rider.features.proposal.model.SectionType
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.entity.ride.recurring.LegPreview
import via.rider.frontend.response.ValidatePrescheduledRideResponse
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection

class PrescheduledProposalMapper(
    private val resources: Resources,
    private val supportPriceBreakdown: Boolean,
    private val proposalsBannerMapper: ProposalBadgeMapper
) {
    /**
     * Resolved once, when this mapper is constructed, through the entry point for the application
     * instance.
     */
    private val proposalMapper: ProposalMapper =
        ProposalFlowsEntryPoint.getEntryPoint(ViaRiderApplication.getInstance()).getProposalMapper()

    fun mapPrescheduledRide(
        validatePrescheduledRideResponse: ValidatePrescheduledRideResponse,
        rideSchedule: RideSchedule,
        origin: UserLocationSelection?,
        destination: UserLocationSelection?,
        selectedSubServiceTitle: String?
    ): ProposalSectionMap {
        // Every SectionType gets a list up front, so the `?.add` calls below always find one.
        // Sections left empty are removed later in buildSectionsModel.
        val sectionsMap = createEmptySections()

        // The single proposal is handled before the list, so it comes first in its section.
        val proposal = validatePrescheduledRideResponse.proposal
        if (proposal != null) {
            val type = getSectionType(
                proposal.rideInfo?.legsPreview,
                proposal.rideSupplier
            )
            // Every proposal from this response shares the same requestId string, which is null
            // when the response has none.
            val proposalResult = proposalMapper.buildProposal(
                it = proposal,
                origin = origin,
                destination = destination,
                requestId = validatePrescheduledRideResponse.requestId?.toString()
            )
            sectionsMap[type]?.add(proposalResult)
        }

        val proposals = validatePrescheduledRideResponse.proposals
        if (proposals != null) {
            for (proposal in proposals) {
                val type = getSectionType(
                    proposal.rideInfo?.legsPreview,
                    proposal.rideSupplier
                )
                val proposalResult = proposalMapper.buildProposal(
                    it = proposal,
                    origin = origin,
                    destination = destination,
                    requestId = validatePrescheduledRideResponse.requestId?.toString()
                )
                sectionsMap[type]?.add(proposalResult)
            }
        }

        val unavailableProviders = validatePrescheduledRideResponse.unavailableProviders
        if (unavailableProviders != null) {
            for (provider in unavailableProviders) {
                // Unavailable providers carry no legs, so only a PUBLIC_TRANSPORT supplier sends
                // them to the public transportation section. They land after all proposals of
                // their section.
                val type = getSectionType(null, provider.rideSupplier)
                val unavailableItem = UnavailableProviderMappers.toUnavailableItem(provider)
                sectionsMap[type]?.add(unavailableItem)
            }
        }

        val isFttg = isFttg(validatePrescheduledRideResponse)
        // Badges are built after every item has been added, from the General list only; the other
        // sections get an empty badge list.
        return buildSectionsModel(
            sectionsMap = sectionsMap,
            rideSchedule = rideSchedule,
            isFttg = isFttg,
            generalSectionBadges = proposalsBannerMapper.buildBadges(
                proposalItems = sectionsMap[SectionType.General].orEmpty(),
                selectedSubServiceTitle = selectedSubServiceTitle
            )
        )
    }

    /**
     * Only the first unavailable provider's reason is checked. A null or empty provider list, or a
     * null reason, yields false.
     */
    private fun isFttg(response: ValidatePrescheduledRideResponse): Boolean {
        return response.unavailableProviders?.firstOrNull()?.reason?.let {
            it == "FTTG"
        } ?: false
    }

    /**
     * associateWith yields an insertion-ordered map, so sections keep SectionType declaration
     * order whatever order items arrive in.
     */
    private fun createEmptySections() = SectionType.values().associateWith { mutableListOf<ProposalModel>() }

    /**
     * Example: supplier null with legs [walk, transit bus, walk] gives PublicTransportation, while
     * legs [walk] alone or a null leg list give General.
     */
    fun getSectionType(
        legsPreview: List<LegPreview>?,
        rideSupplier: RideSupplier?
    ): SectionType {
        return if (isPublicTransportOnly(legsPreview, rideSupplier)) {
            SectionType.PublicTransportation
        } else {
            SectionType.General
        }
    }

    // True for a public transport supplier, or when every non-walking leg is public transit.
    private fun isPublicTransportOnly(
        legsPreview: List<LegPreview>?,
        rideSupplier: RideSupplier?
    ): Boolean {
        // ifEmpty turns an empty or all-walking leg list into null, giving false instead of the
        // true that all would return on an empty list. A leg with a null multiLegType counts as
        // not transit.
        return rideSupplier == RideSupplier.PUBLIC_TRANSPORT ||
                legsPreview?.filterNot { it.isWalkingType() }?.ifEmpty { null }?.all {
                    it.multiLegType?.isPublicTransit == true
                } ?: false
    }

    /**
     * Each section key carries its localized title, which is null when the type has no title
     * resource. filterValues runs after the keys are mapped, so only sections with items survive,
     * still in enum order.
     */
    private fun buildSectionsModel(
        sectionsMap: Map<SectionType, List<ProposalModel>>,
        rideSchedule: RideSchedule,
        isFttg: Boolean,
        generalSectionBadges: List<SectionBadge>
    ): ProposalSectionMap = ProposalSectionMap(
        rideSchedule = rideSchedule,
        isFttg = isFttg,
        proposalsBySections = sectionsMap.mapKeys { (type, _) ->
            ProposalListSection(
                type = type,
                title = type.title?.let { resources.getString(it) },
                badges = if (type == SectionType.General) generalSectionBadges else emptyList()
            )
        }.filterValues { it.isNotEmpty() }
    )

}
