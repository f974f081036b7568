/*
 * Builds the default LineColor by mapping the design system theme's line colour, so it can only be
 * called from composition.
 */
package via.rider.features.proposal.model

import androidx.compose.runtime.Composable
import com.pelvevan.design_system.AppTheme
import via.rider.features.proposal.mapper.LineColorMapper

@Composable
public fun defaultLineColor(): LineColor {
    return LineColorMapper.map(
        AppTheme.colors.lineColor(),
    )
}
