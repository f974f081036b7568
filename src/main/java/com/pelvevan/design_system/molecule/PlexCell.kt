/*
 * Lays out a horizontal list cell inside a Material Surface that supplies shape, background and
 * border, and makes the cell clickable only when a click handler is given. Both branches pass the
 * same slots to one private layout function, so a change to the arrangement is made there once.
 * That layout puts an optional leading slot first, then a title and subtitle column that takes the
 * remaining width, then an optional trailing slot.
 */
package com.pelvevan.design_system.molecule

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexTheme

/**
 * The opt-in covers the clickable Surface overload, which Material marks experimental. The
 * defaults give a transparent, square-cornered, borderless cell padded on every side by the
 * theme's cell padding.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PlexCell(
    modifier: Modifier = Modifier,
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    backgroundColor: Color = Color.Transparent,
    shape: Shape = RoundedCornerShape(0.dp),
    contentPadding: PaddingValues = PaddingValues(PlexTheme.dimens.cellPadding),
    leadingPadding: PaddingValues = PaddingValues(PlexTheme.dimens.cellPadding),
    border: BorderStroke? = null,
    onClick: (() -> Unit)? = null,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    title: (@Composable () -> Unit)? = null,
    subtitle: (@Composable () -> Unit)? = null,
) {
    // A null handler selects the plain Surface, so a non-interactive cell gets no click semantics
    // or ripple.
    if (onClick != null) {
        Surface(
            onClick = onClick,
            modifier = modifier,
            shape = shape,
            color = backgroundColor,
            border = border,
        ) {
            PlexCellContent(
                contentPadding = contentPadding,
                verticalAlignment = verticalAlignment,
                leading = leading,
                leadingPadding = leadingPadding,
                title = title,
                subtitle = subtitle,
                trailing = trailing,
            )
        }
    } else {
        Surface(
            modifier = modifier,
            shape = shape,
            color = backgroundColor,
            border = border,
        ) {
            PlexCellContent(
                contentPadding = contentPadding,
                verticalAlignment = verticalAlignment,
                leading = leading,
                leadingPadding = leadingPadding,
                title = title,
                subtitle = subtitle,
                trailing = trailing,
            )
        }
    }
}

/**
 * Any slot may be null and then adds nothing to the row, though the title column is always laid
 * out.
 */
@Composable
private fun PlexCellContent(
    contentPadding: PaddingValues,
    verticalAlignment: Alignment.Vertical,
    leading: @Composable (() -> Unit)?,
    leadingPadding: PaddingValues,
    title: @Composable (() -> Unit)?,
    subtitle: @Composable (() -> Unit)?,
    trailing: @Composable (() -> Unit)?,
) {
    Row(
        modifier = Modifier.padding(contentPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = verticalAlignment,
    ) {
        // The leading padding is added inside the row's content padding, so with both defaults the
        // leading content sits two cell paddings in from the start edge and one from the title.
        if (leading != null) {
            Box(
                modifier = Modifier.padding(leadingPadding),
                contentAlignment = Alignment.TopStart,
            ) {
                leading()
            }
        }
        // Weight 1 gives the column all width left after leading and trailing are measured, which
        // pushes trailing to the end edge.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            title?.invoke()
            // The 2 dp gap appears only with a subtitle, so a title-only cell has no extra space
            // below the title.
            if (subtitle != null) {
                Spacer(modifier = Modifier.height(2.dp))
                subtitle()
            }
        }
        // Trailing is not wrapped or padded, so any spacing around it must come from the slot
        // itself.
        trailing?.invoke()
    }
}
