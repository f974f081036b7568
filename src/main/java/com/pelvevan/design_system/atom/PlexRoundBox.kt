package com.pelvevan.design_system.atom

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme

@Composable
fun PlexRoundBox(
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.TopStart,
    content: @Composable BoxScope.() -> Unit
) {
    // One shape is used for both clip and border, so the fill and the 1 dp outline share the same
    // 12 dp corners.
    val roundBoxShape = RoundedCornerShape(12.dp)
    // The caller's modifier runs first and the box then fills the width it has left. The clip
    // comes before background, so the card colour is cut to the rounded shape. The border is drawn
    // last, on top of the background, and the content is placed by the given alignment.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(roundBoxShape)
            .background(AppTheme.colors.cardBackground)
            .border(1.dp, AppTheme.colors.cardBorder, roundBoxShape),
        contentAlignment = alignment,
        content = content
    )
}
