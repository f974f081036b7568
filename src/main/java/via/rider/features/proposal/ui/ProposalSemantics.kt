/*
 * Turns proposal badge flags and leg labels into localized semantics text; both functions call
 * stringResource and so must run inside composition.
 */
package via.rider.features.proposal.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import hinwech.neumunster.R
import via.rider.features.common.extension.appendWithSeparator
import via.rider.features.proposal.model.LegLabel

internal object ProposalSemantics {
    @Composable
    fun createBadgesSemantics(
        isHighway: Boolean,
        isPrivate: Boolean,
        isExpress: Boolean,
    ): String? = when {
        // Order sets precedence: highway beats private, private beats express; all flags false
        // gives null.
        isHighway -> stringResource(R.string.highway_ride)
        isPrivate -> stringResource(R.string.private_ride)
        isExpress -> stringResource(R.string.express_ride)
        else -> null
    }

    @Composable
    fun createLabelsSemantics(labels: List<LegLabel>): String {
        val result = ""
        // An empty list returns the starting value unchanged; otherwise each label's text is added
        // through appendWithSeparator with ", " as separator.
        return labels.fold(result) { acc, label ->
            val labelSemantics = when (label) {
                LegLabel.SHORT_CONNECTION -> stringResource(R.string.short_connection)
                LegLabel.HIGH_DEMAND -> stringResource(R.string.high_demand)
            }
            acc.appendWithSeparator(labelSemantics, ", ")
        }
    }
}
