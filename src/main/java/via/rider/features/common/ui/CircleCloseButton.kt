/*
 * Draws a circular close button that shows a clear icon on a themed background, calls onClick when
 * tapped, and gives screen readers a close label.
 */
package via.rider.features.common.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.IconData
import com.pelvevan.design_system.atom.PlexIcon
import hinwech.neumunster.R

@Composable
fun CircleCloseButton(modifier: Modifier = Modifier, onClick: () -> Unit = {}) {
    // Clip comes before clickable and background so the ripple and fill stay circular, and padding
    // before size puts padding outside the icon, so the diameter is iconSize plus twice
    // iconPadding.
    PlexIcon(
        icon = IconData.Resource(resId = R.drawable.ic_plex_clear),
        modifier = modifier
            .clip(CircleShape)
            .clickable { onClick.invoke() }
            .background(AppTheme.colors.buttonBackground)
            .padding(AppTheme.spacing.iconPadding)
            .size(AppTheme.spacing.iconSize),
        contentDescription = stringResource(R.string.button_close)
    )
}
