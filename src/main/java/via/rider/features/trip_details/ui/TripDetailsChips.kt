package via.rider.features.trip_details.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.PlexIcon

/**
 * A label with a trailing icon, both in [color]; the whole label is clickable.
 */
@Composable
fun tripLegLabel(label: String, color: Color, @DrawableRes iconId: Int, onClick: () -> Unit) {
    TripLegLabel(text = label, color = color, icon = iconId, onClick = onClick)
}

/**
 * A rounded chip with an icon and a text on a light tint of [color]; tapping it runs [onClick].
 */
@Composable
fun StatusChip(text: String, color: Color, @DrawableRes icon: Int, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .background(color.copy(alpha = 0.12f), RoundedCornerShape(AppTheme.spacing.small))
            .clickable { onClick() }
            .padding(horizontal = AppTheme.spacing.small, vertical = AppTheme.spacing.extraSmall),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing.extraSmall),
    ) {
        PlexIcon(icon, Modifier.size(16.dp), color)
        Text(text = text, color = color, style = AppTheme.typography.caption)
    }
}

/**
 * Shows a dismissible announcement with [title] and [message] and a single OK button. It can be
 * called from click handlers outside composition.
 */
fun showInfoDialog(title: String, message: String) {
    showAnnouncement(title, message)
}
