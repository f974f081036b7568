/*
 * Builds a modal drawer screen that shows a title, a subtitle and two equal-width action buttons,
 * all supplied by the caller. Content lays these out in a single column, and each button simply
 * forwards its click to the matching constructor callback. WithScope wraps whatever the drawer
 * renders so that the system back gesture is swallowed while the screen is up. The shape override
 * rounds only the drawer's top corners.
 */
package via.rider.features.timeslots.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.PlexCtaButton
import via.rider.features.common.drawer.DrawerScreen

/**
 * Holds no state of its own, so every recomposition redraws from the same constructor values, and
 * the click lambdas run exactly as passed in.
 */
class TimeslotAnnouncementDrawerScreen(
    private val title: String,
    private val subtitle: String,
    private val primaryButtonText: String,
    private val secondaryButtonText: String,
    private val primaryButtonOnClick: () -> Unit,
    private val secondaryButtonOnClick: () -> Unit
) : DrawerScreen.Modal() {
    @Composable
    override fun Content() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                style = PlexTheme.typography.title,
                modifier = Modifier.padding(
                    start = PlexTheme.spacing.horizontal,
                    end = PlexTheme.spacing.horizontal,
                    top = PlexTheme.spacing.large
                )
            )
            Text(
                text = subtitle,
                style = PlexTheme.typography.body,
                modifier = Modifier.padding(
                    start = PlexTheme.spacing.horizontal,
                    end = PlexTheme.spacing.horizontal,
                    top = PlexTheme.spacing.small,
                    bottom = PlexTheme.spacing.large
                )
            )
            // Both buttons take weight 1f, so they split whatever width is left after the spacer
            // equally. For example, with 320 of inner width and a 16 spacer, each button gets 152.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding(
                    start = PlexTheme.spacing.horizontal,
                    end = PlexTheme.spacing.horizontal,
                    bottom = PlexTheme.spacing.medium
                )
            ) {
                // The secondary button comes first, so it sits on the start side and the primary
                // button on the end side.
                PlexCtaButton(
                    text = secondaryButtonText,
                    colors = CtaButtonDefaults.secondaryButtonColors(),
                    onClick = secondaryButtonOnClick,
                    modifier = Modifier.weight(1f)
                )
                Spacer(modifier = Modifier.width(PlexTheme.spacing.medium))
                PlexCtaButton(
                    text = primaryButtonText,
                    colors = CtaButtonDefaults.primaryButtonColors(),
                    onClick = primaryButtonOnClick,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }

    @Composable
    override fun WithScope(content: @Composable () -> Unit) {
        // Back presses are consumed and ignored while this screen is shown
        BackHandler(enabled = true) {}
        // The handler is registered before content is drawn. Back presses therefore never close
        // this drawer, which leaves the two buttons as the visible ways to act on it.
        content()
    }

    /**
     * A new shape is built on each read. Only the top corners are rounded, by 24dp, and the bottom
     * corners stay square.
     */
    override val shape: RoundedCornerShape get() = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
}
