/*
 * Draws a short connection warning for a trip leg as a badge icon followed by a tappable warning
 * label. Tapping the label records an engagement event and opens an announcement with fixed title
 * and body strings.
 */
package via.rider.features.trip_details.ui.timeline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.PlexIcon

import hinwech.neumunster.R

import via.rider.ViaRiderApplication
import via.rider.analytics.UserEngagementTracking
import via.rider.features.proposal.analytics.ShortConnectionDialogEvent
import via.rider.features.trip_details.ui.showAnnouncement
import via.rider.features.trip_details.ui.tripLegLabel

@Composable
fun TripRouteShortConnection(shortConnectionTitle: String? = null) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.padding(vertical = AppTheme.spacing.medium),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            PlexIcon(
                id = R.drawable.ic_short_connection_badge,
                modifier =
                    Modifier.padding(
                        start = AppTheme.spacing.extraSmall,
                        end = AppTheme.spacing.small,
                    ),
            )
            // Uses the caller's title when one is given and the generic short connection text when
            // it is null. The trailing lambda is the tap handler, and the dialog ignores the title
            // passed here.
            tripLegLabel(
                label = shortConnectionTitle ?: stringResource(R.string.short_connection),
                color = AppTheme.color.warning,
                iconId = R.drawable.ic_plex_warning,
            ) { showShortConnectionDialog() }
        }
    }
}

// Tracks the dialog event, then shows the short connection explanation.
private fun showShortConnectionDialog() {
    UserEngagementTracking.trackEvent(ShortConnectionDialogEvent())
    // Strings come from the application instance because stringResource only works inside
    // composition, and this runs from a click handler.
    val title = ViaRiderApplication.getInstance().getString(R.string.short_connection_dialog_title)
    val message = ViaRiderApplication.getInstance().getString(R.string.short_connection_dialog_body)
    showAnnouncement(title, message)
}
