package com.pelvevan.design_system.atom

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.DesignTokens
import com.pelvevan.design_system.extension.conditional
import com.pelvevan.design_system.helpers.DimensionHelper2

/**
 * A Header component for the ui library.
 *
 * mostly for top app bar
 * @param modifier Modifier.
 * @param title it will display on top of screen.
 * @param subtitle display under the title.
 * @param textAlign defines the alignment of title and subtitle.
 * @param backgroundColor sets the background color of header.
 * @param leadingContent override composable for displaying different composables that will
 * align on start.
 * @param trailingContent override composable for displaying
 * different composables that will align on end.
 *  @param titleStyle title`s style for header.
 *  @param subtitleStyle subtitle`s style for header.
 *  @param titleColor title's color for header.
 *  @param subtitleColor subtitle's color for header.
 *  @param isHeading marks the title as a heading for accessibility.
 *  @param contentPadding defines the inner padding of the content. Defaults to AppBarDefaults.ContentPadding.
 */
@Composable
fun PlexHeader(
    modifier: Modifier = Modifier,
    title: String? = null,
    subtitle: String? = null,
    textAlign: HeaderVariants,
    backgroundColor: Color = DesignTokens.GlassColorsDefaults.defaultBackground(),
    leadingContent: (@Composable () -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
    contentPadding: PaddingValues? = null,
    titleStyle: TextStyle? = null,
    subtitleStyle: TextStyle? = null,
    titleColor: Color? = null,
    subtitleColor: Color? = null,
    isHeading: Boolean = false,
) {
    // Widths measured during layout are held here so they survive recomposition. They start at
    // zero, so the first frame draws the text with no side padding until the leading slot has been
    // measured.
    val leadingSize = remember { mutableStateOf(IntSize.Zero) }
    val trailingSize = remember { mutableStateOf(IntSize.Zero) }
    // Elevation is fixed at zero so the header draws no shadow. A null contentPadding falls back
    // to AppBarDefaults.ContentPadding.
    TopAppBar(
        modifier = modifier,
        backgroundColor = backgroundColor,
        contentPadding = contentPadding ?: AppBarDefaults.ContentPadding,
        elevation = 0.dp,
        content = {
            TopAppBarContent(
                textAlign,
                leadingSize,
                title,
                subtitle,
                titleStyle,
                subtitleStyle,
                titleColor,
                subtitleColor,
                isHeading,
                leadingContent,
                trailingSize,
                trailingContent,
            )
        },
    )
}

@Composable
private fun RowScope.TopAppBarContent(
    textAlign: HeaderVariants,
    leadingSize: MutableState<IntSize>,
    title: String?,
    subtitle: String?,
    titleStyle: TextStyle?,
    subtitleStyle: TextStyle?,
    titleColor: Color?,
    subtitleColor: Color?,
    isHeading: Boolean,
    leadingContent: (@Composable () -> Unit)?,
    trailingSize: MutableState<IntSize>,
    trailingContent: (@Composable () -> Unit)?,
) {
    // weight(1f) makes this box take the row space left after TopAppBar's own padding. Its
    // children are stacked, and the later slots draw over the text block.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f),
        contentAlignment = Alignment.TopStart,
    ) {
        // The start is padded by the leading content's width so the title starts after it, and the
        // end by the wider of the leading and trailing content.
        Box(
            modifier = Modifier
                .padding(
                    start =
                        if (textAlign == HeaderVariants.HeaderVariant.id()) {
                            // The layout size is in pixels and is converted before use as padding.
                            // For example, a 96 px leading slot adds the same converted amount on
                            // the start side and at least that much on the end side.
                            DimensionHelper2.toDp(leadingSize.value.width)
                        } else {
                            // Other variants get no inset, so the text can run under the leading
                            // and trailing slots.
                            0.dp
                        },
                ).padding(
                    end =
                        if (textAlign == HeaderVariants.HeaderVariant.id()) {
                            DimensionHelper2.toDp(maxOf(leadingSize.value.width, trailingSize.value.width))
                        } else {
                            0.dp
                        },
                ).wrapContentSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            TitleAndSubtitle(
                title,
                subtitle,
                textAlign,
                titleStyle,
                subtitleStyle,
                titleColor,
                subtitleColor,
                isHeading,
            )
        }
        Box(
            modifier =
                Modifier
                    .fillMaxHeight()
                    .wrapContentWidth()
                    .align(Alignment.CenterStart)
                    .onGloballyPositioned {
                        // This runs after layout. Writing a new size triggers recomposition with
                        // the updated padding. If the size is unchanged, the state is not
                        // invalidated, so there is no loop.
                        leadingSize.value = it.size
                    },
            contentAlignment = Alignment.Center,
        ) {
            // With no leading content the box measures zero wide, so the text gets no padding.
            leadingContent?.let {
                it()
            }
        }
        Box(
            modifier =
                Modifier
                    .fillMaxHeight()
                    .wrapContentWidth()
                    .align(Alignment.CenterEnd)
                    .onGloballyPositioned {
                        trailingSize.value = it.size
                    },
            contentAlignment = Alignment.Center,
        ) {
            trailingContent?.let {
                it()
            }
        }
    }
}

@Composable
private fun TitleAndSubtitle(
    title: String?,
    subtitle: String?,
    textAlign: HeaderVariants,
    titleStyle: TextStyle?,
    subtitleStyle: TextStyle?,
    titleColor: Color?,
    subtitleColor: Color?,
    isHeading: Boolean = false,
) {
    // fillMaxHeight together with Arrangement.Center centres the lines vertically within the bar.
    // Horizontal placement comes from textAlign, because each Text fills the width.
    Column(
        modifier = Modifier
            .padding(horizontal = AppTheme.PlexTheme.spacing().pagePadding())
            .fillMaxHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        // A null title or subtitle is left out, and the remaining line is centred alone.
        title?.let {
            Text(
                it,
                modifier = Modifier
                    .fillMaxWidth()
                    .conditional(isHeading) {
                        Modifier.semantics { heading() }
                    },
                color = titleColor ?: TextTokens.TextStyles.titleColor(),
                textAlign = textAlign.value,
                style = titleStyle ?: TextTokens.TextStyles.titleStyle(),
            )
        }
        subtitle?.let {
            Text(
                it,
                modifier = Modifier
                    .fillMaxWidth(),
                color = subtitleColor ?: TextTokens.TextStyles.subtitleColor(),
                textAlign = textAlign.value,
                style = subtitleStyle ?: TextTokens.TextStyles.subtitleStyle(),
            )
        }
    }
}
