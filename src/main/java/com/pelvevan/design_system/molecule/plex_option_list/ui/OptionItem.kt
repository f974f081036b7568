/*
 * Renders one option row from its UI model. The style picks both the colour shared by the icon and
 * title and the title's text style, and the whole row acts as one button that calls the model's
 * callback. The icon, subtitle and arrow appear only when the model asks for them.
 */
package com.pelvevan.design_system.molecule.plex_option_list.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.PlexIcon
import com.pelvevan.design_system.molecule.plex_option_list.models.OptionStyle
import com.pelvevan.design_system.molecule.plex_option_list.models.OptionUIModel
import hinwech.neumunster.R

/** One row of [PlexOptionList]: optional icon, title with optional subtitle, optional arrow. */
@Composable
fun OptionItem(option: OptionUIModel) {
    // Feedback rows take the error colour and primary rows the primary text colour; the subtitle
    // and arrow ignore this choice.
    val color = when (option.style) {
        OptionStyle.PRIMARY_MEDIUM -> AppTheme.colors.textPrimary
        OptionStyle.FEEDBACK_REGULAR -> AppTheme.colors.error
    }
    // The minimum height keeps short rows at tap-target size, and padding comes after clickable so
    // the padded area responds to taps too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = AppTheme.dimensions.minTapTargetHeight)
            .clickable(role = Role.Button, onClick = option.callback)
            .padding(horizontal = AppTheme.spacing.medium, vertical = AppTheme.spacing.small),
        horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing.small),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Tinted with the row colour, so a feedback row's icon turns the same error colour as its
        // title.
        option.icon?.let { PlexIcon(it, Modifier.size(AppTheme.dimensions.iconSize), color) }
        // Takes the space left between the icon and the arrow, so a long title wraps instead of
        // pushing the arrow out.
        Column(Modifier.weight(1f)) {
            // Primary rows use the label style and feedback rows the body style.
            val titleStyle = when (option.style) {
                OptionStyle.PRIMARY_MEDIUM -> AppTheme.typography.label
                OptionStyle.FEEDBACK_REGULAR -> AppTheme.typography.body
            }
            Text(text = option.title, style = titleStyle, color = color)
            option.subTitle?.let { Text(text = it, style = AppTheme.typography.caption, color = AppTheme.colors.textSecondary) }
        }
        // The arrow keeps the secondary icon colour whatever the style.
        if (option.showArrow) {
            PlexIcon(R.drawable.chevron_right, Modifier.size(AppTheme.dimensions.iconSizeSmall), AppTheme.colors.iconSecondary)
        }
    }
}
