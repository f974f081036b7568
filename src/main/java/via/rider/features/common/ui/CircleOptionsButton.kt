/*
 * Draws a fixed-size outlined circle with a centered options icon that calls onClick when tapped.
 * It reads to screen readers as a button with a more-options label, and it carries a prefixed test
 * tag for UI tests.
 */
package via.rider.features.common.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.PlexDrawableIcon
import hinwech.neumunster.R
import via.rider.util.ViewIdUtil

@Composable
fun CircleOptionsButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
) {
    // The label is read here because stringResource is composable and can't be called inside the
    // semantics block.
    val moreOptionsText = stringResource(R.string.talkback_more_options)
    // Clipping comes before clickable so that only the circle takes touches and shows the ripple,
    // and the border uses the same CircleShape so it follows that edge.
    Box(
        modifier = modifier
            .size(36.dp)
            .defaultMinSize(minWidth = 36.dp, minHeight = 36.dp)
            .clip(CircleShape)
            .border(
                width = 1.dp,
                color = AppTheme.colors.borderDefault,
                shape = CircleShape
            )
            .clickable { onClick() }
            .semantics {
                contentDescription = moreOptionsText
                role = Role.Button
                // This exposes the test tag as a resource id, so tools that find views by id can
                // locate the button.
                testTagsAsResourceId = true
            }
            .testTag(ViewIdUtil.idPrefix + "circleOptionsButton"),
        contentAlignment = Alignment.Center
    ) {
        // A 20dp icon centered in the 36dp box leaves an 8dp margin on each side.
        PlexDrawableIcon(
            R.drawable.ic_options,
            modifier = Modifier.size(20.dp),
            tint = AppTheme.colors.iconDefault,
        )
    }
}
