/*
 * Draws a chip as a shaped Surface holding a circular leading icon, a one-line label and, when
 * enabled is true, a trailing icon. The resource-id overload only wraps iconRes in
 * IconSource.IconData and forwards every other argument to the IconSource overload, which does the
 * work. That overload reads background, content color and border from PlexSelectableChipDefaults
 * for the given state. It also passes state down so the leading icon circle can switch color.
 * Accessibility is merged on the Surface, while each child clears its own semantics.
 */
package com.pelvevan.design_system.molecule

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ripple
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.pelvevan.design_system.atom.IconSource
import com.pelvevan.design_system.atom.PlexIcon
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.Icons2

/**
 * Paints the leading icon centered inside a filled circle. The caller's modifier goes onto the
 * icon itself, not the circle, so it cannot resize the circle.
 */
@Composable
internal fun CircleIcon(
    leadingIcon: IconSource<*>,
    state: SelectableChipState?,
    modifier: Modifier = Modifier,
    leadingIconScale: SelectableChipLeadingIconScale = SelectableChipLeadingIconScale.Contained
) {

  // containerSize() is called on the type rather than on leadingIconScale, so the circle keeps one
  // size for every scale and only the inner icon size changes.
  val size = SelectableChipLeadingIconScale.containerSize()

  // Only SELECTED gets the selected fill; ENABLED, DISABLED and null all fall to iconBackground.
  val backgroundColor = when (state) {
    SelectableChipState.SELECTED -> PlexTheme.colors().selectedIconBackground()
    else -> PlexTheme.colors().iconBackground()
  }

    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(backgroundColor),
        contentAlignment = Alignment.Center,
    ) {
        // Unspecified tint keeps the icon's own colors, and its cleared semantics leave the
        // Surface's merged node to describe the chip.
        PlexIcon(
            iconSource = leadingIcon,
            modifier = modifier.size(leadingIconScale.iconSize).clearAndSetSemantics{},
            tint = Color.Unspecified

        )
    }
}

/**
 * Convenience overload for a drawable resource id; it behaves the same as the IconSource overload
 * it delegates to.
 */
@Composable
fun PlexSelectableChip(
    modifier: Modifier = Modifier,
    text: String,
    overflow: TextOverflow = TextOverflow.Clip,
    @DrawableRes iconRes: Int,
    state: SelectableChipState? = SelectableChipState.ENABLED,
    leadingIconScale: SelectableChipLeadingIconScale = SelectableChipLeadingIconScale.Contained,
    contentModifier: Modifier = Modifier,
    contentDescription: String? = null,
    enabled: Boolean = true,
    onClick: () -> Unit = {}
) {
    PlexSelectableChip(
        modifier = modifier,
        text = text,
        overflow = overflow,
        leadingIcon = IconSource.IconData(iconRes),
        state = state,
        leadingIconScale = leadingIconScale,
        contentModifier = contentModifier,
        contentDescription = contentDescription,
        enabled = enabled,
        onClick = onClick,
    )
}

@Composable
fun PlexSelectableChip(
  modifier: Modifier = Modifier,
  text: String,
  overflow: TextOverflow = TextOverflow.Clip,
  leadingIcon: IconSource<*>,
  state: SelectableChipState? = SelectableChipState.ENABLED,
  leadingIconScale: SelectableChipLeadingIconScale = SelectableChipLeadingIconScale.Contained,
  contentModifier: Modifier = Modifier,
  contentDescription: String? = null,
  enabled : Boolean = true,
  onClick: () -> Unit = {}
) {
    // Remembered so the ripple's press state survives recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    // Clickability comes from state alone: only DISABLED turns clicks off, and a null state stays
    // clickable. The enabled parameter is separate and only controls the trailing icon.
    val actualEnabled = state != SelectableChipState.DISABLED
    val backgroundColor = PlexSelectableChipDefaults.backgroundColor(state)
    val contentColor = PlexSelectableChipDefaults.contentColor(state)
    val border = PlexSelectableChipDefaults.border(state)

    Surface(
      modifier = modifier.semantics(mergeDescendants = true) {
            // The icon, label and trailing icon all clear their own semantics, so the merged node
            // carries only what is set here. Without a contentDescription, the description
            // falls back to the label text, and the selected flag is always exposed.
            this.contentDescription = contentDescription ?: text
            selected = state == SelectableChipState.SELECTED
        }.clickable(
            interactionSource = interactionSource,
            indication = ripple(
                bounded = true,
                color = PlexTheme.colors().ripple()
            ),
            enabled = actualEnabled,
            role = Role.Button,
            onClick = onClick
        ),
        color = backgroundColor,
        shape = PlexSelectableChipDefaults.getShape(),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = border
    )
    {
      // contentModifier reaches the leading icon through SelectableChipContent and CircleIcon;
      // enabled decides whether the trailing icon is drawn.
      SelectableChipContent(
        leadingIcon = leadingIcon,
        state = state,
        modifier = contentModifier,
        leadingIconScale = leadingIconScale,
        text = text,
        contentColor = contentColor,
        overflow = overflow,
        enabled = enabled
      )
    }
}

@Composable
private fun SelectableChipContent(
  leadingIcon: IconSource<*>,
  state: SelectableChipState?,
  modifier: Modifier = Modifier,
  leadingIconScale: SelectableChipLeadingIconScale,
  text : String,
  contentColor : Color,
  overflow: TextOverflow,
  enabled : Boolean

) {
  // horizontalPadding pads start, top and bottom, while verticalPadding pads only the end, giving
  // the trailing side its own spacing.
  val horizontalPadding = PlexTheme.dimensions().chipPadding()
  val verticalPadding = PlexTheme.dimensions().chipEndPadding()

  Row(
        modifier = Modifier
          .padding(start = horizontalPadding, top = horizontalPadding, end = verticalPadding, bottom = horizontalPadding),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ){
      CircleIcon(
        leadingIcon = leadingIcon,
        state = state,
        modifier = modifier,
        leadingIconScale = leadingIconScale
      )

      // The label is forced onto one line with softWrap off and maxLines 1, so a long text is cut
      // according to overflow, which defaults to Clip.
      Text(
        modifier = Modifier
          .padding(start = PlexTheme.dimensions().chipPadding())
          .clearAndSetSemantics{},
        text = text,
        style = PlexTheme.typography().chipLabel(),
        color = contentColor,
        overflow = overflow,
        softWrap = false,
        maxLines = 1
      )

      // Tied to enabled, not state: a DISABLED chip with enabled true still shows the trailing
      // icon while ignoring clicks, and the icon takes the state's content color.
      if (enabled) {
        PlexIcon(
          iconSource = IconSource.IconData(Icons2.trailingIcon),
          modifier = Modifier.padding(start = PlexTheme.dimensions().chipPadding()).size(PlexTheme.dimensions().trailingIconSize()).clearAndSetSemantics{},
          tint = contentColor
        )
      }
    }
}
