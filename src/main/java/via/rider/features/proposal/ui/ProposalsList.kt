/*
 * Draws the proposal sections as a column of headers and cards. There are two variants: an
 * interactive one that reads the selected id from an event flow and routes taps, and a passive one
 * driven by a StateFlow. Both go through ProposalSections, which picks a card composable by the
 * type of each item and marks as selected the card whose id equals the selected one.
 */
package via.rider.features.proposal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.PlexIcon
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import via.rider.features.proposal.model.ProposalCardUIModel
import via.rider.features.proposal.model.ProposalId
import via.rider.features.proposal.model.ProposalSection
import via.rider.features.proposal.model.ProposalSectionMap
import via.rider.features.proposal.model.ProposalState2
import via.rider.features.proposal.usecase.ProposalActionHandler

/**
 * The proposals, section by section: a titled section gets a header with its badges, then its
 * cards. Tapping a card selects it; tapping the selected card again opens its price breakdown
 * when it has one. Once expired, cards no longer react. Action buttons of the error cards run the
 * server's action.
 */
@Composable
fun ProposalsList(
    proposalsState: ProposalSectionMap,
    proposalIdEvents: Flow<ProposalId?>,
    isExpired: Boolean,
    onProposalClick: (ProposalCardUIModel) -> Unit,
    onShowPriceBreakdown: (ProposalCardUIModel) -> Unit,
    onSectionsChanged: (ProposalSectionMap) -> Unit,
) {
    // Until the flow emits, nothing is selected, so the first tap on any card goes to
    // onProposalClick rather than to the price breakdown.
    val selectedProposalId by proposalIdEvents.collectAsState(initial = null)
    // Keyed on the section map, so onSectionsChanged runs on the first composition and again only
    // when an unequal map is passed in.
    LaunchedEffect(proposalsState) { onSectionsChanged(proposalsState) }
    ProposalSections(proposalsState, selectedProposalId) { proposal ->
        when {
            isExpired -> Unit
            // Example: with card A selected and a breakdown available, a tap on A opens the
            // breakdown; a tap on B, or on A without a breakdown, goes to onProposalClick.
            proposal.proposalId == selectedProposalId && proposal.shouldShowPriceBreakdown -> onShowPriceBreakdown(proposal)
            else -> onProposalClick(proposal)
        }
    }
}

/** The same list without interaction, as laid out for measuring the drawer. */
@Composable
fun ProposalsList(
    proposalItems: ProposalSectionMap,
    selectedProposalFlow: StateFlow<ProposalId?>,
) {
    // A StateFlow always has a current value, so collectAsState needs no initial one and the first
    // frame already shows the selection.
    val selectedProposalId by selectedProposalFlow.collectAsState()
    ProposalSections(proposalItems, selectedProposalId) {}
}

@Composable
private fun ProposalSections(
    sections: ProposalSectionMap,
    selectedProposalId: ProposalId?,
    onSelect: (ProposalCardUIModel) -> Unit,
) {
    // spacedBy puts the same gap between all children, headers and cards alike.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(PlexTheme.dimens.m),
    ) {
        // Sections are drawn in the map's iteration order; a section without a title shows its
        // cards with no header.
        sections.forEach { (section, proposals) ->
            if (section.title != null) SectionHeader(section)
            // Only the three listed item types draw anything. Selection applies to proposal cards
            // alone, and both error cards send their button to
            // ProposalActionHandler.onMultiLegFinished.
            proposals.forEach { proposal ->
                when (proposal) {
                    is ProposalCardUIModel -> ProposalCard(
                        model = proposal,
                        isSelected = proposal.proposalId == selectedProposalId,
                        onSelect = onSelect,
                    )
                    is ProposalState2.RideExpired -> RideExpiredProposalCard(
                        model = proposal,
                        buttonAction = ProposalActionHandler::onMultiLegFinished,
                    )
                    is ProposalState2.UnavailableProvider -> UnavailableProviderCard(
                        model = proposal,
                        buttonAction = ProposalActionHandler::onMultiLegFinished,
                    )
                }
            }
        }
    }
}

@Composable
private fun SectionHeader(section: ProposalSection) {
    // The header's top padding adds to the column gap, setting it further apart from the previous
    // section's cards.
    Column(modifier = Modifier.padding(top = PlexTheme.dimens.m)) {
        // The caller draws a header only when the title is non-null, so orEmpty here only
        // satisfies the nullable type.
        Text(
            text = section.title.orEmpty(),
            color = PlexTheme.colors.textPrimary,
            style = PlexTheme.typography.title,
        )
        section.badges.forEach { badge ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                PlexIcon(iconRes = badge.iconRes, modifier = Modifier.size(PlexTheme.dimens.iconSize))
                Text(
                    modifier = Modifier.padding(start = PlexTheme.dimens.xs),
                    text = badge.text,
                    color = PlexTheme.colors.textSecondary,
                    style = PlexTheme.typography.body,
                )
            }
        }
    }
}
