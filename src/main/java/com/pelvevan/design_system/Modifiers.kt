/*
 * Compose modifiers for the design system's shadows, borders and glass surfaces. Most shadows go
 * through the private shadowLayer, which paints a blurred rounded rectangle behind the content
 * with a framework Paint; the rest use Compose's own shadow. Default values come from PlexTheme
 * and PlexPalette.
 */
package com.pelvevan.design_system

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.atom.BorderStyles
import com.pelvevan.design_system.atom.PlexShapeTokens

/** Draws a blurred rounded-rect shadow of [color] behind the content, inset by [inset]. */
private fun Modifier.shadowLayer(color: Color, blur: Dp, cornerRadius: Dp, offsetX: Dp = 0.dp, offsetY: Dp = 0.dp, inset: Dp = 0.dp) =
    drawBehind {
        // The fill is transparent, so the rounded rect adds no colour of its own and only its
        // shadow layer shows; toPx runs inside the draw scope, so the sizes follow the current
        // density.
        val paint = Paint().asFrameworkPaint().apply {
            this.color = android.graphics.Color.TRANSPARENT
            setShadowLayer(blur.toPx(), offsetX.toPx(), offsetY.toPx(), color.toArgb())
        }
        // Each edge is pulled in so the shadow stays inside a border of that width: a 100×40px
        // area with a 2px inset draws from 2 to 98 across and from 2 to 38 down.
        val i = inset.toPx()
        drawIntoCanvas {
            it.nativeCanvas.drawRoundRect(i, i, size.width - i, size.height - i, cornerRadius.toPx(), cornerRadius.toPx(), paint)
        }
    }

/**
 * alpha replaces the colour's own alpha rather than scaling it. coloredShadow multiplies instead,
 * so a colour at alpha 0.5 with alpha 0.4 gives 0.2 there but 0.4 here.
 */
fun Modifier.plexShadow(
    color: Color = PlexPalette.shadow,
    alpha: Float = 0.1f,
    cornerRadius: Dp = PlexTheme.radii.radiusMedium,
    ambientBlurInner: Dp = PlexTheme.shadows.ambientBlur,
    borderWidth: Dp = 0.dp
): Modifier = shadowLayer(color.copy(alpha = alpha), ambientBlurInner, cornerRadius, inset = borderWidth)

/**
 * Uses the palette shadow as both the ambient and the spot colour; clip = false lets content draw
 * past the rounded shape.
 */
fun Modifier.plexShadow(elevation: Dp): Modifier =
    shadow(elevation, RoundedCornerShape(PlexTheme.radii.radiusMedium), clip = false, PlexPalette.shadow, PlexPalette.shadow)

/** [modifier] with a coloured, offset shadow drawn behind its whole area. */
fun coloredShadow(
    modifier: Modifier,
    color: Color,
    alpha: Float,
    borderRadius: Dp,
    shadowRadius: Dp,
    offsetY: Dp,
    offsetX: Dp
): Modifier = Modifier.shadowLayer(color.copy(alpha = color.alpha * alpha), shadowRadius, borderRadius, offsetX, offsetY).then(modifier)

/** Shadow cast upwards by a footer floating over the drawer. */
fun Modifier.drawerShadow(alpha: Float, offsetY: Dp): Modifier =
    shadowLayer(PlexPalette.shadow.copy(alpha = alpha), offsetY, 0.dp, offsetY = -offsetY / 2)

/**
 * Blurs 4dp and shifts up 2dp with square corners, the same shape drawerShadow gives for offsetY
 * 4dp, but at a fixed alpha of 0.1.
 */
fun Modifier.topShadow(): Modifier = shadowLayer(PlexPalette.shadow.copy(alpha = 0.1f), 4.dp, 0.dp, offsetY = (-2).dp)

fun Modifier.drawerContainer(): Modifier =
    fillMaxWidth().shadow(PlexShapeTokens.drawerElevation, PlexShapeTokens.drawerShape, clip = false)

fun Modifier.dividerLine(): Modifier = fillMaxWidth()

fun Modifier.surfaceStyle(): Modifier = fillMaxWidth().wrapContentHeight()

fun Modifier.rootLayout(): Modifier = fillMaxWidth().wrapContentHeight()

/**
 * The border comes before the clip, so content after this modifier is clipped but the border is
 * not; roundedBorder reverses the order and draws its border inside the clip.
 */
fun Modifier.plexBorder(style: BorderStroke): Modifier =
    border(style, RoundedCornerShape(BorderStyles.cornerRadius)).clip(RoundedCornerShape(BorderStyles.cornerRadius))

fun Modifier.roundedBorder(color: Color, radius: Dp, width: Dp): Modifier =
    clip(RoundedCornerShape(radius)).border(width, color, RoundedCornerShape(radius))

/**
 * The 2dp gradient runs from primary (Brand) to secondary (BrandDark) along linearGradient's
 * default top-left to bottom-right line.
 */
fun Modifier.selectedBorderGradient(borderRadius: Dp): Modifier = border(
    2.dp,
    Brush.linearGradient(listOf(PlexTheme.colors.primary, PlexTheme.colors.secondary)),
    RoundedCornerShape(borderRadius)
)

/** Frosted surface: translucent [tint] fill with a light rim and a soft glow of [glowAlpha] radius. */
fun Modifier.glass(tint: Color, alphaFactor: Float, cornerRadius: Dp, borderWidth: Dp, glowAlpha: Dp): Modifier {
    val shape = RoundedCornerShape(cornerRadius)
    // The glow comes before the clip, so it can spread past the shape. The rim alpha is
    // alphaFactor times four, capped at 1: 0.1 gives 0.4 and 0.3 gives 1.
    return shadowLayer(tint.copy(alpha = alphaFactor), glowAlpha, cornerRadius)
        .clip(shape)
        .background(tint, shape)
        .border(borderWidth, Color.White.copy(alpha = (alphaFactor * 4).coerceAtMost(1f)), shape)
}

/**
 * padding does three jobs: 16dp gives a 16dp corner radius, an 8dp blur and a 16dp content inset,
 * with the border drawn on the outer edge before that inset.
 */
fun Modifier.glassSurface(surface: Color, alpha: Float, padding: Dp, strokeColor: Color, strokeWidth: Dp): Modifier =
    shadowLayer(PlexPalette.shadow.copy(alpha = alpha), padding / 2, padding)
        .background(surface, RoundedCornerShape(padding))
        .border(strokeWidth, strokeColor, RoundedCornerShape(padding))
        .padding(padding)

/**
 * Plain-function form of plexBorder, callable without extension syntax.
 */
object ModifierExtensions {
    fun withBorderStyle(modifier: Modifier, style: BorderStroke): Modifier = modifier.plexBorder(style)
}
