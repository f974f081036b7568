/*
 * Shows a time string in a row, preceded by a live icon when live is true, in which case the text
 * takes the live color as well. If a contentDescription is given, it replaces what screen readers
 * would otherwise announce for the icon and text.
 */
package via.rider.features.common.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.PlexDrawableIcon
import hinwech.neumunster.R

@Composable
fun TimeOrLiveETA(
    modifier: Modifier = Modifier,
    time: String,
    live: Boolean,
    contentDescription: String? = null
) {
    // clearAndSetSemantics drops the children's semantics, so screen readers announce only the
    // supplied text. When contentDescription is null, the caller's modifier is used unchanged and
    // the text is read as-is.
    val baseModifier = if (contentDescription != null) {
        modifier.clearAndSetSemantics { this.contentDescription = contentDescription }
    } else {
        modifier
    }

    Row(
        modifier = baseModifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (live) {
            PlexDrawableIcon(
                R.drawable.ic_live,
                modifier = Modifier.padding(end = AppTheme.spacing.iconEndPadding),
                tint = AppTheme.colors.liveIndicator
            )
        }
        // With maxLines = 2, a long time string wraps onto a second line, and anything past that
        // line is cut off.
        Text(
            text = time,
            modifier = Modifier.padding(end = AppTheme.spacing.textEndPadding),
            color = if (live) AppTheme.colors.liveIndicator else AppTheme.colors.textDefault,
            maxLines = 2,
            style = AppTheme.typography.body
        )
    }
}
