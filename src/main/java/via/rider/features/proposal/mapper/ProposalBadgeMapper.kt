/*
 * Builds the info badges for a proposal section from its items. buildBadges keeps only
 * ProposalCardUIModel entries and then fills one shared list in a fixed order. At most one price
 * disclaimer comes first, added when any card has intermodal legs. One badge for each distinct
 * price change reason follows. Intermodal detection asks two injected checkers about each card's
 * leg previews.
 */
package via.rider.features.proposal.mapper

import android.content.res.Resources
import via.rider.activities.multileg.usecase.IsInterModalUseCase
import via.rider.activities.multileg.usecase.JourneyLegChecker
import via.rider.features.proposal.model.ProposalCardUIModel
import via.rider.features.proposal.model.ProposalModel
import via.rider.features.proposal.model.SectionBadge
import via.rider.infra.R

class ProposalBadgeMapper(
    private val resources: Resources,
    private val isInterModalUseCase: IsInterModalUseCase,
    private val isMultiLegInterModalUseCase: JourneyLegChecker
) {

    fun buildBadges(
        proposalItems: List<ProposalModel>,
        selectedSubServiceTitle: String?
    ): List<SectionBadge> {
        val badges = ArrayList<SectionBadge>()

        val proposalCards = ArrayList<ProposalCardUIModel>()
        for (proposal in proposalItems) {
            if (proposal is ProposalCardUIModel) {
                proposalCards.add(proposal)
            }
        }

        addPriceDisclaimer(
            selectedSubServiceTitle = selectedSubServiceTitle,
            proposalCards = proposalCards,
            badges = badges
        )
        addDistinctTitleBadges(
            proposalCards = proposalCards,
            badges = badges
        )

        return badges
    }

    private fun addPriceDisclaimer(
        selectedSubServiceTitle: String?,
        proposalCards: List<ProposalCardUIModel>,
        badges: MutableList<SectionBadge>
    ) {
        // With no cards there is nothing to check and no disclaimer.
        if (proposalCards.isNullOrEmpty()) return

        // any stops at the first card with intermodal legs, and one disclaimer is added however
        // many cards qualify.
        val shouldShowPriceDisclaimer = proposalCards.any { proposal ->
            proposal.hasInterModalLegs()
        }

        if (shouldShowPriceDisclaimer) {
            // Falls back to the app name when no sub-service title was selected.
            val subServiceTitle = selectedSubServiceTitle
                ?: resources.getString(R.string.app_name)
            badges.add(
                SectionBadge(
                    text = resources.getString(
                        hinwech.neumunster.R.string.proposal_subservice_price_disclaimer,
                        subServiceTitle
                    ),
                    iconRes = hinwech.neumunster.R.drawable.ic_info,
                    isIntermodal = true
                )
            )
        }
    }

    private fun addDistinctTitleBadges(
        proposalCards: List<ProposalCardUIModel>,
        badges: MutableList<SectionBadge>
    ) {
        val priceTitles = ArrayList<String>()
        for (proposal in proposalCards) {
            // Cards without a price change reason add nothing.
            proposal.priceChangeReason?.let { priceTitles.add(it) }
        }
        // toSet keeps first-occurrence order. Example: reasons ["A", "B", "A"] become ["A", "B"]
        // and give two badges.
        val distinctTitles = priceTitles.toSet().toList()
        for (title in distinctTitles) {
            badges.add(
                SectionBadge(
                    text = title,
                    iconRes = hinwech.neumunster.R.drawable.ic_info
                )
            )
        }
    }

    private fun ProposalCardUIModel.hasInterModalLegs(): Boolean {
        // A card without leg previews counts as not intermodal. Otherwise either checker returning
        // true is enough.
        val legs = legsPreview ?: return false
        return isInterModalUseCase.isInterModal(legs)
                || isMultiLegInterModalUseCase.isIntermodalJourney(legs)
    }
}
