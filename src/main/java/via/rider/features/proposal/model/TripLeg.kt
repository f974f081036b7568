/*
 * Describes one trip leg for display: leg type, colored labels, duration, icon data and sizing.
 */
package via.rider.features.proposal.model

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import via.rider.activities.multileg.MultiLegType

/**
 * Only type and iconResources lack defaults; iconHeight defaults to 20 dp.
 */
data class TripLeg(
    val type: MultiLegType,
    val badgeList: List<LegLabel2.ColoredLegLabel> = emptyList(),
    val duration: Int = 0,
    val isShortConnection: Boolean = false,
    val iconUrl: String? = null,
    val proposalOptionsName: String? = null,
    val iconResources: Int,
    val iconHeight: Dp = 20.dp,
)
