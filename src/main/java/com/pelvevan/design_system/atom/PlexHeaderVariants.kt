package com.pelvevan.design_system.atom

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import com.pelvevan.design_system.PlexTheme
import hinwech.neumunster.R

/** Navigation icons a header can show at its start. */
enum class NavIcons(override val resId: Int) : DrawableIcon {
    ICON_CLOSE(R.drawable.ic_close)
}

/**
 * Header with its title given as [text] (or [title]), aligned by [variant]; the start slot holds
 * [navigationIcon], or else the drawable of [navIcon]. [showDivider] draws a line under it.
 */
@Composable
fun PlexHeader(
    modifier: Modifier = Modifier,
    title: String? = null,
    text: String? = null,
    variant: HeaderVariants = HeaderVariants.Default,
    navIcon: NavIcons? = null,
    navigationIcon: (@Composable () -> Unit)? = null,
    paddingValues: PaddingValues? = null,
    textStyle: TextStyle? = null,
    showDivider: Boolean = false
) = Column(modifier) {
    PlexHeader(
        title = text ?: title,
        textAlign = variant,
        leadingContent = navigationIcon ?: navIcon?.let {
            { PlexIcon(it.resId, Modifier.size(PlexTheme.dimensions.iconSize), PlexTheme.colors.iconPrimary) }
        },
        contentPadding = paddingValues,
        titleStyle = textStyle
    )
    if (showDivider) PlexDivider()
}

/** Header layouts named by where they are used; a modal's title is centred over its close slot. */
enum class HeaderVariant(val textAlign: HeaderVariants) {
    MODAL(HeaderVariants.Centered)
}

/** Header laid out by [headerVariant], [leftSlot] at its start and [titleSlot] under the title. */
@Composable
fun PlexHeader(
    modifier: Modifier = Modifier,
    title: String? = null,
    headerVariant: HeaderVariant,
    leftSlot: (@Composable () -> Unit)? = null,
    titleSlot: @Composable () -> Unit = {}
) = Column(modifier) {
    PlexHeader(title = title, textAlign = headerVariant.textAlign, leadingContent = leftSlot)
    titleSlot()
}
