/*
 * Shows a pickup ETA row in one of two forms, chosen by isLive. PickupEtaText lays out a Row and
 * hands off to a private composable. Live ETAs show a tinted icon next to the bare time. Scheduled
 * ETAs put the time into a localized string whose spans get separate typography. Both forms set
 * the accessibility description to exactly the text shown.
 */
package via.rider.features.common.ui.pickup_eta

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.icon
import hinwech.neumunster.R

@Composable
fun PickupEtaText(
    time: String,
    modifier: Modifier = Modifier,
    isLive: Boolean = false,
    isHighlighted: Boolean = false,
    style: TextStyle = PlexTheme.typography.etaLabel,
    showOnMapStyle: TextStyle = PlexTheme.typography.etaTime
) {
    // The spacedBy gap only applies between children, so it matters in the live form, where the
    // icon and text sit side by side.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(PlexTheme.spacing.iconTextGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (isLive) {
            // The live form styles its text with showOnMapStyle, so the style parameter only
            // affects scheduled ETAs.
            LivePickupEtaContent(
                time = time,
                isHighlighted = isHighlighted,
                style = showOnMapStyle
            )
        } else {
            ScheduledPickupEtaContent(
                time = time,
                style = style,
                showOnMapStyle = showOnMapStyle
            )
        }
    }
}

@Composable
private fun ScheduledPickupEtaContent(
    time: String,
    style: TextStyle,
    showOnMapStyle: TextStyle
) {
    val textColor = PlexTheme.colors.etaScheduled

    // The time is formatted into the template and is also passed on its own below, with a second
    // span style for the builder.
    val mainText = stringResource(R.string.pickupTime, time)

    // Both spans share the same text color; only the typography differs
    val builtString = buildPickupTimeString(
        mainText,
        time,
        style.toSpanStyle().copy(color = textColor),
        showOnMapStyle.toSpanStyle().copy(color = textColor)
    )

    Text(
        text = builtString,
        modifier = Modifier.semantics {
            // The annotated string's plain text is read aloud, so screen readers hear the full
            // sentence without its styling.
            contentDescription = builtString.text
        },
    )
}

@Composable
private fun LivePickupEtaContent(
    time: String,
    isHighlighted: Boolean,
    style: TextStyle
) {
    // isHighlighted only switches the color, and that one color tints both the icon and the time
    // text.
    val color = if (isHighlighted) {
        PlexTheme.colors.etaLiveHighlighted
    } else {
        PlexTheme.colors.etaLive
    }
    icon(
        sourceRes = R.drawable.ic_live_green,
        tintColor = color
    )
    Text(
        text = time,
        color = color,
        style = style,
        modifier = Modifier.semantics {
            contentDescription = time
        },
    )
}
