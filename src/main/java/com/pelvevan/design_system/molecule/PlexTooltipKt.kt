/*
 * Draws a tooltip card with an optional arrow image above or below it. PlexTooltip stacks the
 * arrow, the card and the arrow in a Column, and arrowPosition decides which arrow appears. The
 * card fills the width and gets the themed background shape and padding. It hands its contents to
 * TooltipContent, which puts the title and badge on one row and the message beneath a themed
 * spacer.
 */
package com.pelvevan.design_system.molecule

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.Icons2
import com.pelvevan.design_system.atom.PlexIcon
import com.pelvevan.design_system.atom.badge.PlexBadge

@Composable
fun PlexTooltip(
    arrowOffset: Dp, title: String, message: String, badgeText: String, arrowPosition: ArrowPosition
){
    Column (
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        // If arrowPosition is neither Top nor Bottom, neither branch runs and no arrow is drawn.
        if (arrowPosition == ArrowPosition.Top){
            // The arrow is a fixed 14 by 56 dp image shifted along x by arrowOffset. For example,
            // 20.dp puts its left edge 20 dp from the start. offset moves only the drawing, so its
            // layout slot stays at the start.
            PlexIcon(
                iconRes = Icons2.tooltipArrowTop,
                iconModifier = Modifier
                    .height(14.dp)
                    .width(56.dp)
                    .offset(x = arrowOffset, y = 0.dp)
            )
        }
        Column (modifier = Modifier
            .fillMaxWidth()
            .background(PlexTheme.colors().tooltipBackground(), PlexTooltipTokens.shape())
            .border(0.dp, Color.Transparent)
            .padding(PlexTooltipTokens.padding())
        ){
            TooltipContent(title = title, message = message, badgeText = badgeText)
        }
        if (arrowPosition == ArrowPosition.Bottom){
            PlexIcon(
                iconRes = Icons2.tooltipArrowBottom,
                iconModifier = Modifier
                    .height(14.dp)
                    .width(56.dp)
                    .offset(x = arrowOffset, y = 0.dp)
            )
        }
    }
}

@Composable
private fun TooltipContent(title: String, message: String, badgeText: String){
    // SpaceBetween pushes the title to the start and the badge to the end. Top alignment lines up
    // their tops when their heights differ.
    Row (modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ){
        Text(text = title, color = PlexTheme.colors().tooltipTitle(), style = PlexTheme.typography().tooltipTitle())
        PlexBadge(
            text = badgeText,
            textStyle = PlexTheme.typography().badge(),
            contentColor = PlexTheme.colors().badgeText(),
            backgroundColor = PlexTheme.colors().badgeBackground(),
            horizontalPadding = PlexTheme.dimens().badgePadding()
        )
    }
    // These calls are emitted into the caller's Column, so the spacer and message stack below the
    // row instead of beside it.
    Spacer(modifier = Modifier.height(PlexTheme.dimens().tooltipSpacing()))
    Text(text = message, color = PlexTheme.colors().tooltipMessage(), style = PlexTheme.typography().tooltipMessage())
}
