/*
 * Shows a horizontally scrolling, snapping row of banner cards in Compose, hosted inside a classic
 * Android view hierarchy by UpcomingRidesBanner. The view's Content reads banner state and padding
 * from a Hilt view model, and it builds the row only when the state is visible and the padding is
 * positive. Each list item becomes either a ride capping card or an upcoming ride card, and every
 * click, dismiss and shown event goes back to the same callbacks object. Focus events from that
 * object scroll the row to a matching ride or auto-open it. Outside Compose, slideBannerUp and
 * animateBannerAndButtons run spring animations on the banner and on a buttons layout, and each
 * call cancels whichever set is still running.
 */
package via.rider.features.ride_capping.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.hilt.navigation.compose.hiltViewModel
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.DesignTokens
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.PlexIcon
import hinwech.neumunster.R
import via.rider.features.common.extension.joinWithSeparator
import via.rider.features.ride_capping.model.RideCappingBannerState
import via.rider.features.ride_capping.model.RideCappingIndicatorCircleState
import via.rider.features.upcomingrides.entities.UpcomingRidesBannerState
import via.rider.features.upcomingrides.entities.UpcomingRidesBannerVisible
import via.rider.features.upcomingrides.entities.UpcomingRidesListItem
import via.rider.features.upcomingrides.view_model.RideBannerAction
import via.rider.features.upcomingrides.view_model.UpcomingRidesBannerCallbacks
import via.rider.features.upcomingrides.view_model.UpcomingRidesBannerViewModel

/**
 * Card for the ride capping state: a ring with the remaining ride count, then a title and a renew
 * subtitle, and a close icon when the state allows it.
 */
@Composable
fun RideCappinBannerItemContent(
    bannerState: RideCappingBannerState,
    itemWidth: Dp,
    itemHeight: Dp,
    onDismiss:() -> Unit = {},
    onShown: () -> Unit = {},
) {
    // Keyed on bannerState, so onShown runs on first composition and again whenever a state that
    // is not equal arrives. Recomposing with an equal state does not report it again.
    LaunchedEffect(bannerState) {
        onShown.invoke()
    }
    val title = stringResource(bannerState.titleResId)
    val count = bannerState.remainingRides

    // The count is passed twice: once as the quantity that picks the plural form, and once as the
    // format argument inside the text.
    val countLabel= pluralStringResource(
        R.plurals.rideCapCountLabelrides_count,
        count, count
    )
    val subtitle= stringResource(
        bannerState.renewLabelResId,
        bannerState.renewLabel
    )
    // When no rides remain (count 0 or below), the title takes the place of the count label in the
    // spoken text. With count 3 it reads as the count label followed by the subtitle, passed to
    // joinWithSeparator with ". ".
    val description = (title.takeIf { count <= 0 } ?: countLabel).joinWithSeparator(subtitle, ". ")

    BannerItemContent(modifier = Modifier, itemWidth = itemWidth, itemHeight = itemHeight) {
        with(AppTheme) {
            // weight(1f) gives this block the width left over after the close icon and the
            // trailing spacer. clearAndSetSemantics drops the children's own semantics, so the
            // ring and both texts are announced as one description.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .clearAndSetSemantics {
                        contentDescription = description
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The ring shows the same count that the description already speaks, so its text
                // is hidden from accessibility inside that composable.
                RideCappingProgressCircleContent(
                    rideCappingIndicatorCircleState = bannerState.indicatorState,
                    count = count,
                )

                Spacer(Modifier.width(spacing.spacingLarge))

                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = title,
                        color = colors.textPrimary,
                        overflow = TextOverflow.Ellipsis,
                        style = typography.titleStyle
                    )
                    Spacer(Modifier.height(spacing.spacingSmall))
                    Text(
                        text = subtitle,
                        color = colors.textPrimary,
                        overflow = TextOverflow.Ellipsis,
                        style = typography.subtitleStyle
                    )
                }
            }

            // The close icon sits outside the cleared Row, so it stays a separate accessibility
            // element with its own close label.
            if (bannerState.isDismissible) {
                PlexIcon(
                    resId = R.drawable.ic_plex_clear,
                    modifier = Modifier
                        .size(spacing.iconSize)
                        .padding(spacing.spacingMedium)
                        .clickable(onClick = onDismiss),
                    tint = colors.iconTint,
                    contentDescription = stringResource(R.string.button_close)
                )
            }

            Spacer(Modifier.width(spacing.spacingLarge))
        }
    }
}

/**
 * Draws the count inside a gradient ring whose colors follow the indicator state. The EMPTY state
 * uses a flat track-colored ring and the icon tint for the digits.
 */
@Composable
fun RideCappingProgressCircleContent(
    rideCappingIndicatorCircleState: RideCappingIndicatorCircleState,
    count: Int,
    ) {

    val glassColorsDefaults = DesignTokens.GlassColorsDefaults
    val textPrimary = AppTheme.colors.textPrimary
    val gradientBrush: Brush
    val textColor: Color

    // The when covers every enum value, so both vals are assigned exactly once. A new enum value
    // would not compile until it gets its own branch.
    when (rideCappingIndicatorCircleState) {
        RideCappingIndicatorCircleState.GOOD -> {
            textColor = textPrimary
            gradientBrush = Brush.linearGradient(
                colorStops = *arrayOf(
                    0f to glassColorsDefaults.ringStartColor,
                    1f to glassColorsDefaults.ringEndColor
                )
            )
        }

        RideCappingIndicatorCircleState.WARNING -> {
            textColor = textPrimary
            gradientBrush = Brush.linearGradient(
                colorStops = *arrayOf(
                    0f to glassColorsDefaults.warningStartColor,
                    1f to glassColorsDefaults.warningEndColor
                )
            )
        }

        RideCappingIndicatorCircleState.ERROR -> {
            textColor = textPrimary
            gradientBrush = Brush.linearGradient(
                colorStops = *arrayOf(
                    0f to glassColorsDefaults.errorStartColor,
                    1f to glassColorsDefaults.errorEndColor,
                )
            )
        }

        RideCappingIndicatorCircleState.EMPTY -> {
            val emptyTrackColor = AppTheme.colors.progressTrack

            // Both stops use the same color, so the gradient draws as a solid ring.
            gradientBrush = Brush.linearGradient(
                colorStops = *arrayOf(
                    0f to emptyTrackColor,
                    1f to emptyTrackColor
                )
            )
            textColor = AppTheme.colors.iconTint
        }
    }

    with(AppTheme.typography){
        val textStyle = countStyle.copy(color = textColor)

        // The 36dp box holds the ring. With radius 16dp and a centred 4dp stroke, the ring spans
        // 14dp to 18dp from the centre, so its outer edge just fits the box's 18dp half-width.
        Box(
            modifier = Modifier
                .padding(start = 12.dp)
                .size(36.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "$count",
                modifier = Modifier
                    .drawBehind {
                        // Drawn behind the Text and centred on it. Because the Text is centred in
                        // the box, the ring is centred in the box too, even though it reaches well
                        // past the digits' own bounds.
                        drawCircle(
                            brush = gradientBrush,
                            radius = 16.dp.toPx(),
                            style = Stroke(width = 4.dp.toPx())
                        )
                    }
                    .semantics {
                        invisibleToUser()
                    },
                style = textStyle,
            )
        }
    }
}


/**
 * Upcoming ride card with an icon, a title of up to two lines and a chevron. The whole card is one
 * button-role click target.
 */
@Composable
fun UpcomingRideItemContent(
    title: String,
    itemWidth: Dp,
    itemHeight: Dp,
    onClick:() -> Unit,
) {
    BannerItemContent(
        modifier = Modifier.clickable(
            interactionSource =  remember { MutableInteractionSource() },
            indication = ripple(
                bounded = true,
                color = CtaButtonDefaults.secondaryButtonColors().contentColor(true).value
            ),
            role = Role.Button,
            onClick = onClick
        ),
        itemWidth = itemWidth,
        itemHeight = itemHeight)
    {
        with(AppTheme){
            PlexIcon(
                resId = R.drawable.ic_upcoming_ride_banner_item,
                modifier = Modifier
                    .padding(start = 12.dp)
                    .size(36.dp)
            )
            // weight(1f) lets the title take the space between the two icons. Text longer than two
            // lines is cut with an ellipsis.
            Text(
                text = title,
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 12.dp),
                color = colors.textPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = typography.listItem()
            )
            PlexIcon(
                resId = R.drawable.chevron_right,
                modifier = Modifier.padding(end = 16.dp)
            )
        }
    }
}


/**
 * Shared card shell; the order of modifiers sets the final size. The start padding sits outside
 * the shadow, so the total width is spacingXSmall plus itemWidth. The 4dp vertical padding comes
 * before height, so the card is itemHeight plus 8dp tall.
 */
@Composable
private fun BannerItemContent(
    modifier: Modifier = Modifier,
    itemWidth: Dp,
    itemHeight: Dp,
    content: @Composable RowScope.() -> Unit,
) {
    with(AppTheme){
        Row(
            modifier = modifier
                .padding(start = spacing.spacingXSmall)
                .width(itemWidth)
                .shadow(
                    elevation = shadows.elevation,
                    shape = RoundedCornerShape(spacing.radiusMedium)
                )
                .background(
                    color = colors.cardBackground,
                    shape = RoundedCornerShape(spacing.radiusMedium)
                )
                .padding(vertical = 4.dp)
                .height(itemHeight),
            verticalAlignment = Alignment.CenterVertically,
            content = content
        )
    }
}

/**
 * Builds the snapping row and sizes every card from the screen width, so the next card can peek in
 * when there is more than one.
 */
@Composable
fun HorizontalBannerListContent(
    modifier: Modifier = Modifier,
    bannerState: UpcomingRidesBannerVisible,
    itemHeight: Dp = AppTheme.spacing.cardHeight,
    upcomingRidesBannerInteractor: UpcomingRidesBannerCallbacks,
) {
    // Example: on a 360dp screen with radiusMedium at 16dp, horizontalPadding is 32dp. With two or
    // more items itemWidth is 360 − 32 − 30 = 298dp, and with exactly one item it is 328dp.
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    val spacing = AppTheme.spacing
    val horizontalPadding = spacing.radiusMedium * 2
    // The peek width is dropped only for a single item. Any other size, including zero, keeps the
    // 30dp.
    val peekAreaWidth = if (bannerState.bannerItems.size == 1) {
        0.dp
    } else {
        30.dp
    }

    val itemWidth = screenWidth - horizontalPadding - peekAreaWidth
    val scrollState = rememberLazyListState()


    // Both helpers run before the list is emitted. The focus helper drives the same scrollState
    // that the LazyRow uses.
    FocusListToRequestedItem(bannerState, scrollState, upcomingRidesBannerInteractor)
    NotifyUpcomingBannerShown(bannerState, upcomingRidesBannerInteractor)
    // Snap flinging makes each fling settle on an item boundary instead of stopping partway
    // through a card.
    val fling = rememberSnapFlingBehavior(
        lazyListState = scrollState,
    )

    LazyRow(
        modifier = modifier,
        state = scrollState,
        contentPadding = PaddingValues(
            start = spacing.spacingXSmall,
            top = 8.dp,
            end = spacing.radiusMedium,
            bottom = 16.dp
        ),
        horizontalArrangement = Arrangement.spacedBy(spacing.spacingXSmall),
        flingBehavior = fling
    ) {
        // Each item type gets its own content, and its callback receives the item itself, so the
        // interactor knows which card was acted on.
        items(bannerState.bannerItems) { item ->
            when (item) {
                is UpcomingRidesListItem.RideCappingItem -> {
                    RideCappinBannerItemContent(
                        bannerState = item.state,
                        itemWidth = itemWidth,
                        itemHeight = itemHeight,
                        onDismiss = { upcomingRidesBannerInteractor.onRideCappingBannerDismissed(item) },
                        onShown = { upcomingRidesBannerInteractor.onRideCappingBannerShown(item) }
                    )
                }

                is UpcomingRidesListItem.UpcomingIntermodalRideItem -> {
                    UpcomingRideItemContent(
                        title = item.title,
                        itemWidth = itemWidth,
                        itemHeight = itemHeight,
                        onClick = { upcomingRidesBannerInteractor.onUpcomingIntermodalRideClicked(item) }
                    )
                }

                is UpcomingRidesListItem.UpcomingRideItem -> {
                    UpcomingRideItemContent(
                        title = item.title,
                        itemWidth = itemWidth,
                        itemHeight = itemHeight,
                        onClick = { upcomingRidesBannerInteractor.onUpcomingRideClicked(item) }
                    )
                }
            }
        }
    }
}

/**
 * Reacts to the interactor's current focus event. With no event (null) it returns before any
 * effect is launched.
 */
@Composable
private fun FocusListToRequestedItem(
    bannerState: UpcomingRidesBannerVisible,
    listState: LazyListState,
    upcomingRidesBannerInteractor: UpcomingRidesBannerCallbacks
) {
    val currentFocusEvent =
        upcomingRidesBannerInteractor
            .focusEvents()
            .collectAsState()
            .value ?: return

    // Keyed on both the event and the banner state. A focus request that arrives before its ride
    // is in the list is tried again when a new list arrives.
    LaunchedEffect(currentFocusEvent, bannerState) {
        // Matches by proposalId. Ride capping items never match, and index is -1 when nothing
        // matches.
        val index = bannerState.bannerItems.indexOfFirst { item ->
            when (item) {
                is UpcomingRidesListItem.UpcomingRideItem -> item.proposalId == currentFocusEvent.proposalId
                is UpcomingRidesListItem.UpcomingIntermodalRideItem -> item.proposalId == currentFocusEvent.proposalId
                is UpcomingRidesListItem.RideCappingItem -> false
            }
        }

        when (currentFocusEvent) {
            is RideBannerAction.ScrollToItem -> {
                // With no match, nothing scrolls and onFocusScrollFinished is not called for this
                // event.
                if (index >= 0) {
                    listState.animateScrollToItem(index)
                    // animateScrollToItem suspends until the scroll ends, so the finish callback
                    // only fires once the item is in place.
                    upcomingRidesBannerInteractor.onFocusScrollFinished()
                }
            }
            is RideBannerAction.AutoOpenItem -> {
                // getOrNull turns the -1 case into null. Only plain upcoming rides are
                // auto-opened, so a matched intermodal item does nothing here.
                val item = bannerState.bannerItems.getOrNull(index)
                if (item is UpcomingRidesListItem.UpcomingRideItem) {
                    listState.animateScrollToItem(index)
                    upcomingRidesBannerInteractor.onAutoOpenRide(item)
                    upcomingRidesBannerInteractor.onFocusScrollFinished()
                }
            }
        }
    }
}

/**
 * Keyed on Unit, so onBannerShown runs once each time this enters the composition, with the state
 * at that moment. Later state changes do not report again.
 */
@Composable
private fun NotifyUpcomingBannerShown(
    bannerState: UpcomingRidesBannerVisible,
    upcomingRidesBannerInteractor: UpcomingRidesBannerCallbacks,
) {
    LaunchedEffect(Unit) {
        upcomingRidesBannerInteractor.onBannerShown(bannerState)
    }
}

/**
 * View wrapper that a FrameLayout-based screen adds to show the Compose banner and animate it
 * together with a buttons layout.
 */
class UpcomingRidesBanner(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractComposeView(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Shared by every instance and written when an instance first composes. It stays 0f until
         * some banner has composed. slideBannerUp and getBannerTotalHeight read it.
         */
        private var totalBannerHeight: Float = 0f

        /**
         * These getters are composable because they read theme values that only exist inside a
         * composition.
         */
        private val bannerHeight: Dp
            @Composable get() = AppTheme.dimensions.bannerHeight

        private val verticalPadding: Dp
            @Composable get() = AppTheme.dimensions.verticalPadding

        /**
         * Creates a banner with the given id, laid out full-width at the bottom end of a [FrameLayout].
         */
        @JvmStatic
        fun create(context: Context, buttonId: Int): UpcomingRidesBanner {
            // The caller supplies the id so the parent can find the banner later. The gravity pins
            // it to the bottom-end corner of its FrameLayout parent.
            val banner = UpcomingRidesBanner(context)
            banner.id = buttonId
            banner.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.END
            )
            return banner
        }

        fun getBannerTotalHeight(): Float = totalBannerHeight
    }

    @Composable
    override fun Content() {
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)

        val density = LocalDensity.current
        val height = bannerHeight
        val padding = verticalPadding

        // Banner height plus its vertical padding on both sides, in pixels
        totalBannerHeight = remember {
            with(density) {
                height.toPx() + (padding.toPx() * 2)
            }
        }

        // Resolved from the nearest ViewModelStoreOwner of this view, so the caller can reach the
        // same instance outside Compose.
        val upcomingRidesBannerViewModel: UpcomingRidesBannerViewModel = hiltViewModel<UpcomingRidesBannerViewModel>()

        val uiState: UpcomingRidesBannerState by upcomingRidesBannerViewModel.bannerState.collectAsState()
        val isPositioned = remember { mutableStateOf(false) }

        // uiState is a delegated property, so Kotlin cannot smart-cast it; the visible branch
        // casts it explicitly when passing it down.
        when (uiState) {
            is UpcomingRidesBannerVisible -> {
                val padding by upcomingRidesBannerViewModel.padding.collectAsState()
                // Nothing is shown until the view model reports positive padding, even when the
                // state is visible.
                val hasPaddingOffset by remember(uiState, padding) {
                    derivedStateOf { padding > 0f }
                }

                if (hasPaddingOffset) {
                    // isPositioned is set to true once the list has been laid out on screen.
                    HorizontalBannerList(
                        modifier = Modifier.onGloballyPositioned { isPositioned.value = true },
                        uiState = uiState as UpcomingRidesBannerVisible,
                        upcomingRidesBannerViewModel = upcomingRidesBannerViewModel,
                    )
                }
            }

            else -> {
                // Any state other than visible asks for a refresh, once each time this branch
                // enters the composition.
                LaunchedEffect(Unit) {
                    upcomingRidesBannerViewModel.refreshRideCapping()
                }
            }
        }
    }

    /**
     * Slides the banner up by [padding] plus [additionalMargin], fades it in, and moves the
     * buttons layout up by the banner's height. The animations run on the next main-thread
     * pass, after the requested layout.
     */
    fun slideBannerUp(additionalMargin: Int, buttonsLayout: View, padding: Float) {

        // The banner may not be measured yet, in which case height is 0 and the posted block falls
        // back to the shared computed height.
        requestLayout()

        Handler(Looper.getMainLooper()).post {
            // Example: a padding of 40f and an additionalMargin of 16 give 56px. The banner is
            // translated by −56, which moves it up.
            val slidePx: Float = padding + additionalMargin
            // Before the first measure this uses totalBannerHeight. If no banner has composed yet,
            // that is 0f as well and the buttons do not move.
            val targetBannerHeight = if (height != 0) height.toFloat() else totalBannerHeight

            // The banner moves up and fades to full opacity while the buttons move up by the
            // banner's height. They are started as one set so a later call cancels all three.
            listOf(
                BannerAnimations.translateSpring(this, -slidePx),
                BannerAnimations.propertySpring(this, 1f, DynamicAnimation.ALPHA),
                BannerAnimations.translateSpring(buttonsLayout, -targetBannerHeight),
            ).replaceAnimations()
        }
    }

    /**
     * Runs the hiding animations for the banner and the buttons layout. When triggered by the
     * user, the ride capping info is shown once the banner's animation ends.
     */
    fun animateBannerAndButtons(
        buttonsLayout: View, isUserInteraction: Boolean, upcomingRidesBannerViewModel: UpcomingRidesBannerViewModel?
    ) {
        // The end listener sits on the banner's reset spring, so the info only shows after the
        // banner has settled. It does nothing when the view model is null.
        listOf(
            BannerAnimations.resetSpring(this).addEndListener { _, _, _, _ ->
                if (isUserInteraction) upcomingRidesBannerViewModel?.showRideCappingInfo()
            },
            BannerAnimations.configuredPropertySpring(this, DynamicAnimation.ALPHA, BannerAnimations.hiddenAlpha(), 1000f),
            BannerAnimations.resetSpring(buttonsLayout),
        ).replaceAnimations()
    }

    // Cancels the running animations and starts these in their place
    private fun List<SpringAnimation>.replaceAnimations() {
        // Running springs are cancelled first so that two sets never drive the same properties at
        // once. The new list is then kept so the next call can cancel it in turn.
        activeAnimations.forEach { it.cancel() }
        forEach { it.start() }
        activeAnimations = this
    }

    /**
     * Starts empty, so the first replaceAnimations call has nothing to cancel.
     */
    private var activeAnimations: List<SpringAnimation> = emptyList()

    /**
     * Passes the theme's bannerHeight as the item height, in place of the cardHeight default used
     * by HorizontalBannerListContent.
     */
    @Composable
    private fun HorizontalBannerList(
        modifier: Modifier = Modifier,
        uiState: UpcomingRidesBannerVisible,
        upcomingRidesBannerViewModel: UpcomingRidesBannerCallbacks
    ) {
        val height: Dp = bannerHeight
        HorizontalBannerListContent(
            modifier,
            uiState,
            height,
            upcomingRidesBannerViewModel
        )
    }
}
