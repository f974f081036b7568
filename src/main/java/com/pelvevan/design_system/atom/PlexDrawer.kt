/*
 * Renders a bottom drawer in one of two modes, chosen by whether a drawer config is given: a fixed
 * column pinned to the bottom of the screen, or a sheet that snaps between up to four ExpandedType
 * positions. PlexDrawer first measures the footer and sticky header slots, and their heights feed
 * both the peek height and the bottom padding of the content. In the sheet, anchorsFor turns the
 * pixel screen height from getScreenHeight into offsets from the top, and the swipeable modifier
 * moves the drawer between them. On every placement the content column is resized from the current
 * offset through drawerContentHeight. Near FullScreen, StatusBarSafeArea and drawerHeightModifier
 * trade the drag sign's height for a status bar spacer as the animation runs, and both modes
 * report placement and heights in pixels through the callbacks.
 */
@file:OptIn(ExperimentalMaterialApi::class)

package com.pelvevan.design_system.atom

import android.content.Context
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Surface
import androidx.compose.material.SwipeableState
import androidx.compose.material.rememberSwipeableState
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.core.graphics.Insets
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.dividerLine
import com.pelvevan.design_system.drawerContainer
import com.pelvevan.design_system.drawerShadow
import com.pelvevan.design_system.extension.conditional
import com.pelvevan.design_system.helpers.MeasureSlots
import com.pelvevan.design_system.helpers.pxToDp
import kotlin.math.roundToInt

/**
 * Spacer that keeps content below the status bar once the sheet reaches FullScreen, where the
 * rounded clip is also dropped. While animating, its height scales with the progress fraction: a
 * 24dp bar at fraction 0.25 gives 6dp on the way to FullScreen and 18dp on the way from FullScreen
 * to Collapsed. An animation from FullScreen toward Half or Expanded falls to the else branch, so
 * the spacer snaps to 0dp.
 */
@Composable
private fun StatusBarSafeArea(
    swipeableState: SwipeableState<ExpandedType>,
    screenHeight: Dp,
) {
    val heightSpacer = if (swipeableState.isAnimationRunning) {
        when {
            swipeableState.targetValue == ExpandedType.FullScreen -> {
                screenHeight * swipeableState.progress.fraction
            }

            swipeableState.targetValue == ExpandedType.Collapsed && swipeableState.currentValue == ExpandedType.FullScreen -> {
                screenHeight * (1 - swipeableState.progress.fraction)
            }

            else -> {
                0.dp
            }
        }
    } else {
        when (swipeableState.currentValue) {
            ExpandedType.FullScreen -> screenHeight
            else -> 0.dp
        }
    }

    Box(modifier = Modifier.height(heightSpacer))
}

/**
 * Swipeable sheet that works in pixels for anchors and offsets and in dp for layout. A passed
 * swipeableState lets the caller drive or observe the sheet; otherwise one is remembered starting
 * at initialValue. The footer is emitted after the drawer Box, outside its offset, so it stays put
 * while the sheet is dragged.
 */
@Composable
private fun ViaDraggableBottomSheet(
    modifier: Modifier = Modifier,
    drawerPeekHeight: Dp,
    drawerContent: @Composable ColumnScope.() -> Unit,
    onFooterPlaced: ((LayoutCoordinates) -> Unit)? = null,
    footer: (@Composable () -> Unit)? = null,
    footerHeight: Dp,
    stickyHeader: (@Composable () -> Unit)? = null,
    stickyHeaderHeight: Dp,
    insets: Insets,
    initialValue: ExpandedType = ExpandedType.Collapsed,
    onHeightChange: ((top: Int) -> Unit)? = null,
    expandableConfiguration: List<ExpandedType> = ExpandableConfigurationDefaults.configuration,
    swipeableState: SwipeableState<ExpandedType>? = null,
    showDivider: Boolean,
    source: MutableInteractionSource? = null,
    color: Color? = null,
    onSignTap: (() -> Unit)? = null,
    draggableSignConfig: DraggableSignConfig? = null,
) {
    // Falls back to the default sign for sizing, drawing and the content height, so the padding
    // of the drawn sign is always counted.
    val dragHeight = draggableSignConfig ?: DraggableSignDefaults.config

    val context = LocalContext.current
    val density = LocalDensity.current

    val drawerPeekHeightPx = with(density) { drawerPeekHeight.toPx() }
    // Base height for every anchor, for the content height and for the values sent to
    // onHeightChange.
    val screenHeightPx = getScreenHeight(insets)

    val state = swipeableState ?: rememberSwipeableState(
        initialValue = initialValue,
    )
    val scrollState = rememberScrollState()

    // Starts at 0.02 and is overwritten by the first run of the effect below, except when the
    // state is FullScreen, which leaves it unchanged.
    val footerShadowAlpha = remember { mutableFloatStateOf(0.02f) }
    val statusBarHeightPx = insets.top.toFloat()
    val statusBarHeight = pxToDp(context, statusBarHeightPx)
    val draggableSignHeightPx = with(density) { dragHeight.totalHeight.toPx() }

    // Holds the height of the content column, not of the footer; the peek height is only its value
    // until the first placement writes it.
    val targetFooterHeight = remember { mutableStateOf(drawerPeekHeight) }

    // Rebuilt when the peek height, screen height, insets, sign height or configuration change.
    val anchorsExpandTypeToHeight by remember(
        drawerPeekHeight,
        statusBarHeightPx,
        draggableSignHeightPx,
        screenHeightPx,
        expandableConfiguration
    ) {
        derivedStateOf {
            anchorsFor(
                statusBarHeight = statusBarHeightPx,
                draggableSignHeightPx = draggableSignHeightPx,
                screenHeightPx = screenHeightPx,
                drawerPeekHeightPx = drawerPeekHeightPx,
                expandableConfiguration = expandableConfiguration
            )
        }
    }

    // swipeable needs offset-to-state, so the map is inverted. Types that share an offset collapse
    // into one key and the later entry in anchorsFor's order wins: with a zero top inset, Expanded
    // and FullScreen both sit at 0f and only Expanded remains.
    val anchors by remember(anchorsExpandTypeToHeight) {
        derivedStateOf {
            anchorsExpandTypeToHeight.entries.associate { (type, height) -> height to type }
        }
    }

    // Restarts whenever the current state changes and reports the screen height minus that state's
    // anchor offset, e.g. a 2400px screen with the Half anchor at 1200f reports 1200. If the state
    // has no anchor, the ?: 0f fallback reports the whole screen height.
    LaunchedEffect(state.currentValue) {
        when (state.currentValue) {
            ExpandedType.Half -> {
                val topHeight: Float = screenHeightPx - (anchorsExpandTypeToHeight[ExpandedType.Half] ?: 0f)
                onHeightChange?.invoke(topHeight.toInt())
                footerShadowAlpha.floatValue = 0.2f
            }

            ExpandedType.Collapsed -> {
                val topHeight: Float = screenHeightPx - (anchorsExpandTypeToHeight[ExpandedType.Collapsed] ?: 0f)
                onHeightChange?.invoke(topHeight.toInt())
                footerShadowAlpha.floatValue = 0.0f
            }

            ExpandedType.Expanded -> {
                val topHeight: Float = screenHeightPx - (anchorsExpandTypeToHeight[ExpandedType.Expanded] ?: 0f)
                onHeightChange?.invoke(topHeight.toInt())
                footerShadowAlpha.floatValue = 0.2f
            }

            // FullScreen reports the whole screen height directly and does not touch the footer
            // shadow.
            ExpandedType.FullScreen -> {
                onHeightChange?.invoke(screenHeightPx.toInt())
            }
        }
    }

    // Remembered without keys, so it keeps the state and scroll state from the first composition.
    val nestedScrollConnection = remember {
        ViaDraggableDrawerNestedScrollConnection(
            swipeableState = state,
            scrollState = scrollState
        )
    }

    // Adds the footer shadow offset so the last content stays above the floating footer; the floor
    // at 0dp matters because Compose rejects negative padding.
    val contentBottomPadding = (footerHeight + FloatingFooterDefaults.shadowOffset).coerceAtLeast(0.dp)

    // Drawer UI content
    Box(
        modifier = modifier
            .swipeable(
                state = state,
                anchors = anchors,
                orientation = Orientation.Vertical,
                interactionSource = source
            )
            .offset {
                // Keeps the content height in sync with the current drag offset
                targetFooterHeight.value = drawerContentHeight(
                    screenHeightPx = screenHeightPx,
                    context = context,
                    swipeableState = state,
                    headerHeight = stickyHeaderHeight,
                    draggableSignConfig = dragHeight
                )
                // Moves the whole drawer down by the swipe offset, so 0f puts its top at the top
                // of the screen and the Collapsed anchor leaves sign plus peek height above the
                // screen base.
                IntOffset(
                    x = 0,
                    y = state.offset.value.roundToInt()
                )
            }
            .onGloballyPositioned { coordinates ->
                onFooterPlaced?.invoke(coordinates)
            }
            .drawerContainer()
            .conditional(state.currentValue != ExpandedType.FullScreen) {
                // Rounded corners apply only while the state is not FullScreen.
                clip(PlexShapeTokens.drawerShape)
            }
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(color = color ?: PlexTheme.colors.drawerBackground)
        ) {
            // Receives the status bar height, not the screen height, despite the parameter it
            // fills.
            StatusBarSafeArea(
                swipeableState = state,
                screenHeight = statusBarHeight.dp
            )
            // Its height comes from drawerHeightModifier. The tap detector is added only when
            // onSignTap is set and is keyed on it, so a new lambda restarts detection.
            DraggableSign(
                modifier = drawerHeightModifier(
                    connection = nestedScrollConnection,
                    swipeableState = state,
                    draggableSignConfig = dragHeight
                ).then(
                    onSignTap?.let { onTap ->
                        Modifier.pointerInput(onTap) {
                            detectTapGestures(onTap = { onTap() })
                        }
                    } ?: Modifier
                ),
                config = dragHeight
            )
            stickyHeader?.invoke()
            // The divider needs both a sticky header and showDivider.
            if (stickyHeader != null) {
                if (showDivider) {
                    PlexDivider(
                        Modifier.dividerLine(),
                        1.dp,
                        PlexTheme.colors.divider.copy(alpha = 0.4f)
                    )
                }
            }
            // Uses the height written in the offset block, so the content area grows and shrinks
            // with the drag.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(targetFooterHeight.value)
                    .padding(bottom = contentBottomPadding)
            ) {
                drawerContent()
            }
        }
    }

    // The state-driven shadow alpha is used only with the default configuration; any other
    // configuration gets a fixed 0.2.
    footer?.let {
        FloatingDrawerFooter(
            content = it,
            shadowAlpha = if (expandableConfiguration == ExpandableConfigurationDefaults.configuration)
                footerShadowAlpha.floatValue
            else
                0.2f
        )
    }
}

/**
 * Visible drawer height in dp: screen height minus the swipe offset, converted with pxToDp, minus
 * the header and only the bottom padding of the sign. For example, if the visible part converts to
 * 400dp, with a 56dp header and 8dp bottom padding the result is 336dp. The sheet always passes a
 * non-null config, so the 0dp fallback is not reached from there.
 */
private fun drawerContentHeight(
    screenHeightPx: Float,
    context: Context,
    swipeableState: SwipeableState<ExpandedType>,
    headerHeight: Dp,
    draggableSignConfig: DraggableSignConfig?,
): Dp {
    val signHeight = draggableSignConfig?.bottomPadding ?: 0.dp
    val offset = screenHeightPx - swipeableState.offset.value
    return pxToDp(context, offset).dp - headerHeight - signHeight
}

/**
 * Offsets are measured down from the top of the screen. With a 2400px screen, a 72px status bar, a
 * 60px sign and a 300px peek: FullScreen 0f, Expanded 72f, Half 1200f, Collapsed 2040f. Filtering
 * keeps only configured types, in this insertion order.
 */
private fun anchorsFor(
    statusBarHeight: Float,
    draggableSignHeightPx: Float,
    screenHeightPx: Float,
    drawerPeekHeightPx: Float,
    expandableConfiguration: List<ExpandedType>,
): Map<ExpandedType, Float> {
    val fullHeight: Float = screenHeightPx

    val anchors = mapOf(
        ExpandedType.FullScreen to 0f,
        ExpandedType.Expanded to statusBarHeight,
        ExpandedType.Half to fullHeight / 2f,
        ExpandedType.Collapsed to (fullHeight - draggableSignHeightPx - drawerPeekHeightPx)
    )
    return anchors.filterKeys { expandableConfiguration.contains(it) }

}

/**
 * Dynamic height for drawer to match swipeable state
 */
private fun drawerHeightModifier(
    connection: ViaDraggableDrawerNestedScrollConnection,
    swipeableState: SwipeableState<ExpandedType>,
    draggableSignConfig: DraggableSignConfig,
): Modifier {
    // The nested scroll connection rides on the drag sign's modifier chain.
    val modifier = Modifier.nestedScroll(connection)

    // Mirrors StatusBarSafeArea so the sign shrinks as the spacer grows: a 30dp sign at fraction
    // 0.25 toward FullScreen is 22.5dp. Once settled in FullScreen the sign has zero height.
    val heightSpacer =
        if (swipeableState.isAnimationRunning) {
            when {
                swipeableState.targetValue == ExpandedType.FullScreen -> {
                    draggableSignConfig.totalHeight * (1 - swipeableState.progress.fraction)
                }

                swipeableState.targetValue == ExpandedType.Collapsed && swipeableState.currentValue == ExpandedType.FullScreen -> {
                    draggableSignConfig.totalHeight * swipeableState.progress.fraction
                }

                else -> {
                    draggableSignConfig.totalHeight
                }
            }
        } else {
            when (swipeableState.currentValue) {
                ExpandedType.FullScreen -> 0.dp
                else -> (draggableSignConfig.totalHeight)
            }

        }

    return modifier.height(heightSpacer)

}

/**
 * Reads the configuration and density locals, hence Composable. Example: 800dp at density 3 is
 * 2400px; a 72px top inset makes it 2472px on API 34 or lower.
 */
@Composable
private fun getScreenHeight(insets: Insets): Float {
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    val screenHeightPx = with(LocalDensity.current) { screenHeight.toPx() }

    // Up to API 34 the top inset is added, on newer versions the bottom inset is removed
    return if (Build.VERSION.SDK_INT <= 34)
        screenHeightPx + insets.top
    else
        screenHeightPx - insets.bottom

}

/**
 * Public entry point: a null drawerConfig gives the static column, otherwise the swipeable sheet.
 */
@Composable
fun PlexDrawer(
    modifier: Modifier = Modifier,
    drawerContent: @Composable ColumnScope.() -> Unit,
    footer: (@Composable () -> Unit)? = null,
    stickyHeader: (@Composable () -> Unit)? = null,
    insets: Insets = Insets.NONE,
    drawerConfig: PlexDrawerConfig? = null,
    onFooterPlaced: ((LayoutCoordinates) -> Unit)? = null,
    onHeightChange: ((top: Int) -> Unit)? = null,
    color: Color? = null,
    swipeableState: SwipeableState<ExpandedType>? = null,
    showDivider: Boolean = true,
    source: MutableInteractionSource? = null,
) {
    MeasureSlots(
        slots = mapOf(
            "footer" to @Composable { footer?.invoke() },
            "sticky_header" to @Composable { stickyHeader?.invoke() },
        )
    ) { size ->
        val density = LocalDensity.current
        // Slot sizes arrive in pixels and are divided by density to get dp; an absent slot counts
        // as 0.
        val footerHeight = ((size["footer"]?.height ?: 0) / density.density).dp
        val stickyHeaderHeight = ((size["sticky_header"]?.height ?: 0) / density.density).dp
        // Peek height covers the footer, the header and the configured extra, e.g. 64dp + 48dp +
        // 16dp = 128dp.
        val drawerPeekHeight = footerHeight + stickyHeaderHeight + (drawerConfig?.peekHeight ?: 0.dp)

        // In this branch insets, swipeableState, showDivider and source are not passed on, so they
        // have no effect.
        if (drawerConfig == null) {
            PlexColumnDrawer(
                modifier = modifier,
                drawerContent = drawerContent,
                footer = footer,
                footerHeight = footerHeight,
                stickyHeader = stickyHeader,
                onFooterPlaced = onFooterPlaced,
                onHeightChange = onHeightChange,
                color = color
            )
        } else {
            // initiallyCollapsed picks Collapsed; otherwise the sheet starts at Half.
            ViaDraggableBottomSheet(
                modifier = modifier,
                drawerPeekHeight = drawerPeekHeight,
                drawerContent = drawerContent,
                onFooterPlaced = onFooterPlaced,
                footer = footer,
                footerHeight = footerHeight,
                stickyHeader = stickyHeader,
                stickyHeaderHeight = stickyHeaderHeight,
                insets = insets,
                initialValue = if (drawerConfig.initiallyCollapsed) ExpandedType.Collapsed else ExpandedType.Half,
                onHeightChange = onHeightChange,
                expandableConfiguration = drawerConfig.expandableConfiguration,
                swipeableState = swipeableState,
                showDivider = showDivider,
                source = source,
                color = color,
                onSignTap = drawerConfig.onDraggableSignTap,
                draggableSignConfig = drawerConfig.draggableSignConfig
            )
        }
    }
}

/**
 * Top padding, a centered 35dp-wide rounded bar of signHeight, then bottom padding. An outer
 * modifier such as drawerHeightModifier sets the height of the whole column.
 */
@Composable
fun DraggableSign(
    modifier: Modifier = Modifier,
    config: DraggableSignConfig = DraggableSignDefaults.config
) {
    Column(modifier) {
        Spacer(Modifier.height(config.topPadding))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center
        ) {
            Box(
                modifier = Modifier
                    .width(35.dp)
                    .height(config.signHeight)
                    .clip(
                        RoundedCornerShape(2.5.dp)
                    )
                    .background(
                        color = PlexTheme.colors.draggableSign
                    )
            )
        }
        Spacer(Modifier.height(config.bottomPadding))
    }
}

/**
 * Fills the available area and bottom-arranges the footer, so it sits at the bottom independent of
 * the drawer's size or offset.
 */
@Composable
private fun FloatingDrawerFooter(
    content: @Composable () -> Unit,
    shadowAlpha: Float = 0.2f,
) {
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The shadow is offset by the same shadowOffset the sheet adds to its content padding.
        Box(
            modifier = Modifier
                .drawerShadow(
                    alpha = shadowAlpha,
                    offsetY = FloatingFooterDefaults.shadowOffset
                )
                .wrapContentHeight(Alignment.Bottom)
                .pointerInput(Unit) {
                    // Keeps touches on the footer from reaching what lies below it
                    detectTapGestures { }
                },
        ) {
            content()
        }
    }


}

/**
 * Static drawer with no swiping. onHeightChange receives the Surface's measured height in pixels
 * rather than a screen-minus-offset value, a sticky header is always followed by a divider, and
 * the content is padded by the footer height alone.
 */
@Composable
private fun PlexColumnDrawer(
    modifier: Modifier = Modifier,
    drawerContent: @Composable ColumnScope.() -> Unit,
    footer: (@Composable () -> Unit)? = null,
    footerHeight: Dp,
    stickyHeader: (@Composable () -> Unit)? = null,
    onFooterPlaced: ((LayoutCoordinates) -> Unit)? = null,
    onHeightChange: ((maxPointer: Int) -> Unit)? = null,
    color: Color? = null,
) {
        // statusBarsPadding keeps the top below the status bar, and bottom arrangement pins the
        // Surface to the screen's base.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            Surface(
                modifier = modifier
                    .fillMaxWidth()
                    .onGloballyPositioned { coordinates ->
                        onFooterPlacedSize(
                            onFooterPlaced = onFooterPlaced,
                            onHeightChange = onHeightChange,
                            coordinates = coordinates
                        )
                    }
                    .drawerContainer(),
                shape = PlexShapeTokens.drawerShape,
                color = color ?: PlexTheme.colors.surface,
                contentColor = Color.Unspecified,
                elevation = PlexShapeTokens.drawerElevation
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    stickyHeader?.let { header ->
                        header()
                        PlexDivider(
                            Modifier.dividerLine(),
                            1.dp,
                            PlexTheme.colors.divider.copy(alpha = 0.4f)
                        )
                    }
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = footerHeight)
                    ) {
                        drawerContent()
                    }
                }

            }
        }

    footer?.let { FloatingDrawerFooter(content = it) }

}

/**
 * Forwards the coordinates first, then the height in pixels from the same layout pass.
 */
private fun onFooterPlacedSize(
    onFooterPlaced: ((LayoutCoordinates) -> Unit)?,
    onHeightChange: ((Int) -> Unit)?,
    coordinates: LayoutCoordinates
) {
    onFooterPlaced?.invoke(coordinates)
    onHeightChange?.invoke(coordinates.size.height)
}
