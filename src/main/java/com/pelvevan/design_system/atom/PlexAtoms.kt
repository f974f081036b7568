/*
 * Collects small design-system pieces: enums and variants for chips, dividers and headers, text
 * and border tokens, themed checkbox and radio wrappers, and a country-code picker button. Most
 * composables only forward to Material components or to other Plex functions, filling in PlexTheme
 * colours and sizes. Tokens held as object vals are read once, when their object is first used,
 * while tokens behind functions are read again on every call.
 */
package com.pelvevan.design_system.atom

import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexTheme

enum class ChipType { ENABLED, ENABLED_SELECTED, DISABLED, DISABLED_NO_COLOR_CHANGE, GLASS }

sealed class ChipShape {
    object Round : ChipShape()
    object Rectangle : ChipShape()
}

sealed class DividerOrientation {
    object Horizontal : DividerOrientation()
    object Vertical : DividerOrientation()
}

/**
 * The defaults give a 1dp horizontal line in the theme's divider colour. All four values are
 * passed to Divider by position, so the parameter order must match that function.
 */
@Composable
fun PlexDivider(
    modifier: Modifier = Modifier,
    thickness: Dp = 1.dp,
    color: Color = PlexTheme.colors.divider,
    orientation: DividerOrientation = DividerOrientation.Horizontal
) = Divider(modifier, thickness, color, orientation)

/**
 * This object shares the function's name so callers can write PlexDivider.Divider(). Inside it,
 * PlexDivider(modifier) resolves to the top-level function with its other defaults.
 */
object PlexDivider {
    @Composable
    fun Divider(modifier: Modifier = Modifier) = PlexDivider(modifier)
}

/** Title placement of [PlexHeader]. */
sealed class HeaderVariants(val value: TextAlign) {
    object Default : HeaderVariants(TextAlign.Start)
    object Centered : HeaderVariants(TextAlign.Center)

    /** The variant whose title is kept clear of the leading slot (a back or close icon at its start). */
    object HeaderVariant {
        /**
         * Returns Default, so the title is start-aligned.
         */
        fun id(): HeaderVariants = Default
    }
}

object TextTokens {
    object TextStyles {
        fun titleColor() = PlexTheme.colors.textPrimary
        fun titleStyle() = PlexTheme.typography.title
        fun subtitleColor() = PlexTheme.colors.textSecondary
        fun subtitleStyle() = PlexTheme.typography.bodySecondary
    }
}

object PlexText {
    @Composable
    fun bodyText(text: String, color: Color = PlexTheme.colors.textPrimary, modifier: Modifier = Modifier, style: TextStyle = PlexTheme.typography.body) =
        Text(text = text, modifier = modifier, color = color, style = style)
}

/**
 * cornerRadius and card are fixed when BorderStyles is first touched. standard() builds a new 1dp
 * stroke from the current border colour on each call.
 */
object BorderStyles {
    val cornerRadius = PlexTheme.dimensions.cornerRadius
    val card = BorderStroke(1.dp, PlexTheme.colors.cardBorder)
    fun standard() = BorderStroke(1.dp, PlexTheme.colors.border)
}

object PlexCardDefaults {
    val cornerRadius = PlexTheme.dimensions.cornerRadius
}

enum class ButtonArrangement { HORIZONTAL, VERTICAL }

/**
 * A checked box uses the primary colour with an onPrimary tick, and an unchecked one uses the
 * secondary text colour. If onCheckedChange is null, Material's Checkbox gets no click handler, so
 * taps do nothing.
 */
@Composable
fun PlexCheckbox(checked: Boolean, onCheckedChange: ((Boolean) -> Unit)?, modifier: Modifier = Modifier, enabled: Boolean = true) =
    Checkbox(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        enabled = enabled,
        colors = CheckboxDefaults.colors(
            checkedColor = PlexTheme.colors.primary,
            uncheckedColor = PlexTheme.colors.textSecondary,
            checkmarkColor = PlexTheme.colors.onPrimary
        )
    )

/**
 * Same colour scheme as PlexCheckbox. A null onClick leaves the Material radio button without a
 * click handler.
 */
@Composable
fun PlexRadioButton(selected: Boolean, onClick: (() -> Unit)?, modifier: Modifier = Modifier, enabled: Boolean = true) =
    RadioButton(
        selected = selected,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = RadioButtonDefaults.colors(
            selectedColor = PlexTheme.colors.primary,
            unselectedColor = PlexTheme.colors.textSecondary
        )
    )

/** Radio button that reports the new checked state; tapping a selected one keeps it selected. */
@Composable
fun SelectionRadioButton(selected: Boolean, onCheckedChange: (Boolean) -> Unit, modifier: Modifier = Modifier) =
    PlexRadioButton(selected = selected, onClick = { onCheckedChange(true) }, modifier = modifier)

/** Phone country-code selector: flag and dialling code in an outlined box. */
@Composable
fun CountryCodeButton(
    phoneCode: String,
    @DrawableRes flagResId: Int,
    countryName: String,
    onClick: () -> Unit,
    contentDescription: String
) {
    val shape = RoundedCornerShape(PlexTheme.dimensions.cornerRadius)
    // Modifier order matters. clickable and the semantics come before padding, so the whole padded
    // row is tappable. heightIn is outermost, so the minimum tap height includes the padding.
    Row(
        modifier = Modifier
            .heightIn(min = PlexTheme.dimensions.minTapTargetHeight)
            .border(1.dp, PlexTheme.colors.border, shape)
            .clickable(onClick = onClick)
            .clearAndSetSemantics {
                // clearAndSetSemantics drops the children's own semantics, so a screen reader
                // announces a single button. For example, contentDescription "Country code",
                // countryName "France" and phoneCode "+33" are read as "Country code, France +33".
                role = Role.Button
                this.contentDescription = "$contentDescription, $countryName $phoneCode"
            }
            .padding(horizontal = PlexTheme.spacing.medium, vertical = PlexTheme.spacing.small),
        horizontalArrangement = Arrangement.spacedBy(PlexTheme.spacing.small),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A country without a flag drawable (flagResId 0, see CountryLoader) shows its code alone.
        if (flagResId != 0) Image(painter = painterResource(flagResId), contentDescription = null, modifier = Modifier.size(24.dp))
        // When no flag is drawn, the code is the only child, so the spacedBy gap does not apply.
        Text(text = phoneCode, style = PlexTheme.typography.body, color = PlexTheme.colors.textPrimary)
    }
}
