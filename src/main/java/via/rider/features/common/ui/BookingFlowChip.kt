/*
 * Draws booking-flow chips on top of PlexChip, adding a 1.dp themed border, a rounded shape and a
 * soft shadow. BookingFlowChipCornerRadius is the single source of the corner radius, read both
 * for the chip shape and inside the shadow modifier, so the shadow outline follows the chip's
 * corners. The leading icon, the label and the optional chevron all clear their semantics, so none
 * of them adds its own accessibility node.
 */
package via.rider.features.common.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.GlassColorsDefaults
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.plexShadow
import com.pelvevan.design_system.atom.ChipType
import com.pelvevan.design_system.atom.IconSource.IconData
import com.pelvevan.design_system.atom.PlexChip
import com.pelvevan.design_system.atom.PlexIcon
import hinwech.neumunster.R

/**
 * Plex chip wrapper for booking flow screens.
 *
 * [selected] chooses between the selected and the plain enabled chip type.
 *
 * @param text Visible label of the chip.
 * @param selected Whether the chip represents a committed selection.
 * @param subText Optional secondary text handed to the chip.
 * @param enabled Whether the chevron-down trailing icon is shown.
 * @param icon Resource ID of the leading icon drawable.
 * @param onClick Click handler invoked when the chip is tapped.
 */
@Composable
fun BookingFlowChip(
    modifier: Modifier = Modifier,
    text: String,
    selected: Boolean = false,
    subText: String? = null,
    enabled: Boolean = true,
    @DrawableRes icon: Int,
    onClick: () -> Unit = {},
) {
    // Only these two types are reachable, so this chip is never drawn in a disabled style;
    // enabled=false just hides the chevron.
    val chipType = if (selected) ChipType.ENABLED_SELECTED else ChipType.ENABLED

    val borderStroke = BorderStroke(1.dp, PlexTheme.colors.chipBorder)
    // The radius is read through the shared helper so that the shape here and the shadow below can
    // never disagree.
    val radius = BookingFlowChipCornerRadius()
    val shape = RoundedCornerShape(radius)

    // subText and onClick pass straight through; this wrapper contributes only the border, shape,
    // shadow and content layout.
    PlexChip(
        modifier = modifier,
        type = chipType,
        subText = subText,
        onClick = onClick,
        horizontalArrangement = Arrangement.SpaceBetween,
        border = borderStroke,
        shape = shape,
        shadow = Modifier.bookingFlowChipShadowModifier(),
        leadingContent = {
            PlexIcon(
                iconData = IconData(icon),
                modifier = Modifier
                    .padding(
                        start = PlexTheme.dimensions.outerPadding,
                        top = PlexTheme.dimensions.innerPadding,
                        bottom = PlexTheme.dimensions.innerPadding
                    )
                    .size(PlexTheme.dimensions.leadingIconSize)
                    .clearAndSetSemantics { }
            )
        },
    ) {
        // Text and chevron clear their own semantics.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f, false) lets the label take at most the width left over without forcing it
            // to fill, so a long label ellipsizes on one line while the chevron keeps its own
            // space at the end of the full-width row.
            Text(
                text = text, modifier = Modifier
                    .weight(1f, false)
                    .clearAndSetSemantics { },
                style = PlexTheme.typography.chipLabel.copy(color = PlexTheme.colors.chipText),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // This flag affects only the chevron; the chip stays clickable and keeps its enabled
            // chip type when it is false.
            if (enabled) {
                val chevronIconData = IconData(R.drawable.ic_chevron_down)
                PlexIcon(
                    iconData = chevronIconData,
                    modifier = Modifier
                        .padding(
                            start = PlexTheme.dimensions.innerPadding,
                            end = PlexTheme.dimensions.outerPadding
                        )
                        .size(PlexTheme.dimensions.trailingIconSize)
                        .clearAndSetSemantics { },
                    tint = PlexTheme.colors.chipIcon
                )
            }
        }
    }
}

/**
 * The helper is composable because it reads PlexTheme, so it can only be called during
 * composition, as both the chip body and the shadow modifier do.
 */
@Composable
fun BookingFlowChipCornerRadius(): Dp = PlexTheme.dimensions.cornerRadius

/**
 * composed defers building the shadow until the modifier is applied in composition, which the
 * theme reads inside it require.
 */
private fun Modifier.bookingFlowChipShadowModifier(): Modifier = composed {
    val cornerRadius = BookingFlowChipCornerRadius()
    // Kept equal to the width of the chip's border stroke so the shadow is laid out against the
    // same outline.
    val borderWidth = 1.dp

    // The shadow uses the theme's ambient blur and the shared glass shadow colour at a low 0.1
    // alpha.
    plexShadow(
        color = GlassColorsDefaults.shadowColor,
        alpha = 0.1f,
        cornerRadius = cornerRadius,
        ambientBlurInner = PlexTheme.shadows.ambientBlur,
        borderWidth = borderWidth,
    )
}
