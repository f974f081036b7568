/*
 * Renders a confirmation screen for an edited ride: the chosen passenger and luggage options, an
 * optional total price row, and confirm and cancel buttons. ConfirmPriceChangeScreen creates one
 * LazyListState and passes it to the header, content and footer. The list writes its scroll
 * position there, and that position decides whether the header title shows and whether the footer
 * gets a background and shadow. Content joins the passenger and luggage lists into one row list.
 * Indexes past its end render the price summary. While isLoading is set, both footer buttons are
 * disabled and the confirm button shows progress.
 */
package via.rider.features.edit_ride_in_wfr.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.PlexCtaButton
import com.pelvevan.design_system.extension.conditional
import com.pelvevan.design_system.AppTheme

import hinwech.neumunster.R

import via.rider.features.common.ui.DrawerHeader
import via.rider.features.common.ui.PlexLazyColumn
import via.rider.features.common.ui.AboveFooterShadow
import via.rider.features.edit_ride_in_wfr.model.EditRideEstimateData
import via.rider.features.passengers_and_luggage.model.LuggageOptionSelection
import via.rider.features.passengers_and_luggage.model.PassengerOptionSelection
import via.rider.features.passengers_and_luggage.ui.ItemCountBadge
import via.rider.features.passengers_and_luggage.ui.SinglePassengerAndBaggageItemView

/**
 * Top bar whose title shows only after scrolling. When isBackEnabled is false, the back icon
 * switches to the disabled drawable and gets no click handler, so taps never reach onBackClick.
 */
@Composable
private fun Header(
    isBackEnabled: Boolean, onBackClick: () -> Unit, listState: LazyListState,
) {
    // Remembered so the ripple's interaction state lasts across recompositions instead of being
    // recreated each time.
    val backButtonInteractionSource = remember { MutableInteractionSource() }
    // Converted to pixels because firstVisibleItemScrollOffset is measured in pixels, so both
    // sides of the comparison below use the same unit.
    val screenPadding = with(LocalDensity.current) {
        AppTheme.spacing.contentPadding.toPx()
    }
    // derivedStateOf recomputes when the scroll values it reads change, but it notifies readers
    // only when the Boolean flips, so ordinary scrolling does not recompose the header.
    val canScroll by remember {
        derivedStateOf {
            isScrolledPastHeader(listState, screenPadding)
        }
    }
    DrawerHeader(
        title = stringResource(R.string.passengersChangeConfirmationPopupTitle).takeIf { canScroll },
        startContent = {
            Image(
                painter = painterResource(if (isBackEnabled) R.drawable.ic_back else R.drawable.ic_back_disabled),
                contentDescription = stringResource(R.string.bt_back),
                modifier = Modifier
                    .size(24.dp)
                    .conditional(isBackEnabled) {
                        clickable(
                            interactionSource = backButtonInteractionSource,
                            indication = ripple(bounded = false),
                            onClick = { onBackClick() },
                        )
                    },
                alignment = Alignment.Center,
                contentScale = ContentScale.None,
            )
        },
    )
}

/**
 * True once the first row has scrolled off entirely or moved by more than one content padding. For
 * example, with a padding of 48px, index 0 at offset 30 gives false, while offset 60, or index 1
 * at any offset, gives true.
 */
private fun isScrolledPastHeader(listState: LazyListState, screenPadding: Float): Boolean =
    listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > screenPadding

/**
 * Bottom action area whose background and shadow appear only when the list overflows. It reads the
 * same list state that the content writes.
 */
@Composable
private fun Footer(
    listState: LazyListState,
    isConfirmEnabled: Boolean,
    isLoading: Boolean,
    onNextClick: () -> Unit,
    onCancelClick: () -> Unit,
) {
    // Scrollable in either direction means the rows overflow the viewport.
    val canScroll by remember { derivedStateOf { isScrollable(listState) } }
    // Without overflow the footer stays transparent over the content. With overflow it gets an
    // opaque background, so rows scrolling under it don't show through.
    val footerBackgroundModifier = if (canScroll) {
        Modifier
            .background(AppTheme.colors.background)
    } else Modifier

    Box(
        modifier = Modifier
            .wrapContentHeight(Alignment.Bottom)
            .then(footerBackgroundModifier),
        contentAlignment = Alignment.TopStart,
    ) {
        // The shadow is drawn only alongside the opaque background, to separate the footer from
        // rows scrolled beneath it.
        if (canScroll) {
            AboveFooterShadow()
        }
        Column(
            modifier = Modifier
                .padding(AppTheme.spacing.contentPadding),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            // Confirm needs the caller's flag and no request in flight, which blocks a second
            // submission while isLoading is set. The cancel button below is disabled during
            // loading as well.
            PlexCtaButton(
                title = stringResource(R.string.passengersChangeConfirmationButtonTitle),
                buttonColors = CtaButtonDefaults.primaryButtonColors(),
                isEnabled = isConfirmEnabled && !isLoading,
                isLoading = isLoading,
                onClick = onNextClick,
            )
            Spacer(modifier = Modifier.height(AppTheme.spacing.itemSpacing))
            PlexCtaButton(
                title = stringResource(R.string.cancel),
                buttonColors = CtaButtonDefaults.secondaryButtonColors(),
                isEnabled = !isLoading,
                onClick = onCancelClick,
            )
        }
    }
}

/**
 * True when the list can move forward or backward, meaning its content is taller than the
 * viewport.
 */
private fun isScrollable(listState: LazyListState): Boolean =
    listState.canScrollForward || listState.canScrollBackward

/**
 * Builds the scrolling list. It renders one row per passenger and luggage option, plus a final
 * price row when the price check below allows it.
 */
@Composable
private fun Content(
    listState: LazyListState,
    itemsData: Pair<List<PassengerOptionSelection>, List<LuggageOptionSelection>?>,
    estimateData: EditRideEstimateData,
) {
    // True only when originalPrice is non-null and not 0. A null price becomes false through the
    // elvis, so no summary row is counted.
    val isOriginalPriceZero = estimateData.originalPrice?.let {
        it != 0
    } ?: false
    // Keyed on the pair, so the concatenation reruns only when a new pair arrives. Passengers come
    // first and luggage second, which fixes the row order.
    val list = remember(itemsData) {
        itemsData.first + itemsData.second.orEmpty()
    }
    // The price summary is appended as the last row only when a non-zero original price is set
    val itemsCount = list.size + if (isOriginalPriceZero) 1 else 0
    Box(
        modifier = Modifier
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // Rebuilt only when the row count changes, so PlexLazyColumn gets the same lambda
        // reference across recompositions.
        val linkSpaceToNextItem = remember(itemsCount) {
            { itemIndex: Int, isFirst: Boolean, isLast: Boolean ->
                isSecondToLastItem(itemsCount, itemIndex, isFirst, isLast)
            }
        }
        PlexLazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppTheme.spacing.contentPadding),
            state = listState,
            itemCount = itemsCount,
            // No divider where a row's space is linked to the next one.
            isItemVisible = { itemIndex, isFirst, isLast -> !linkSpaceToNextItem(itemIndex, isFirst, isLast) },
            itemContent = { itemIndex: Int, isFirst: Boolean, isLast: Boolean ->
                if (itemIndex < list.size) {
                    // Indexes below list.size are option rows. The one extra index, present only
                    // when the summary is counted, renders the price.
                    PassengerOrLuggageItemView(item = list[itemIndex])
                } else {
                    PriceSummaryView(estimateData = estimateData)
                }
            },
        )
    }
}

/**
 * Returns true only for the index just before the last row. For example, with 3 options plus the
 * summary, itemsCount is 4 and only index 2 returns true. With 0 or 1 rows nothing matches.
 */
private fun isSecondToLastItem(
    itemsCount: Int,
    itemIndex: Int,
    isFirst: Boolean,
    isLast: Boolean,
): Boolean =
    itemsCount > 1 && itemIndex == itemsCount - 2

/**
 * Typed Any because the flattened list mixes passenger and luggage selections.
 */
@Composable
private fun PassengerOrLuggageItemView(item: Any) {
    Box(
        modifier = Modifier
            .background(AppTheme.colors.background)
            .fillMaxWidth()
            .padding(
                horizontal = AppTheme.spacing.contentPadding,
                vertical = 0.dp
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Takes the title, subtitle and count from whichever selection type the item is. Any other
        // type renders an empty title, no subtitle and a count of 0.
        val (title, subTitle, itemCount) = when (item) {
            is PassengerOptionSelection -> Triple(
                item.title,
                item.subTitle,
                item.currentPassengersCount
            )

            is LuggageOptionSelection -> Triple(
                item.title,
                item.subTitle,
                item.currentLuggageCount
            )

            else -> Triple("", null, 0)
        }
        // The count is drawn as a badge in the row's label slot, using the theme's badge colors.
        SinglePassengerAndBaggageItemView(
            title = title,
            subTitle = subTitle,
            trailing = {
                ItemCountBadge(
                    itemCount,
                    true,
                    Modifier,
                    AppTheme.colors.badgeBackground,
                    AppTheme.colors.badgeContent
                )
            }
        )
    }
}

/**
 * Shows the total label and estimatedPriceStringWithCurrency at opposite ends of one bold row. The
 * value is displayed as given, with no formatting here.
 */
@Composable
private fun PriceSummaryView(estimateData: EditRideEstimateData) {
    Box(
        modifier = Modifier
            .background(AppTheme.colors.background)
            .fillMaxSize()
            .padding(
                horizontal = AppTheme.spacing.contentPadding,
                vertical = 0.dp
            ),
        contentAlignment = Alignment.CenterStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppTheme.colors.background),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                stringResource(R.string.passengersChangeConfirmationTotalPriceTitle),
                color = AppTheme.colors.textPrimary,
                style = AppTheme.typography.body.copy(
                    fontWeight = FontWeight.Bold,
                )
            )
            Text(
                estimateData.estimatedPriceStringWithCurrency,
                color = AppTheme.colors.textPrimary,
                style = AppTheme.typography.body.copy(
                    fontWeight = FontWeight.Bold
                )
            )
        }
    }
}

/**
 * Public entry point. It wires the three sections into HeaderContentFooterLayout and passes each
 * one only the flags and callbacks it uses.
 */
@Composable
fun ConfirmPriceChangeScreen(
    passengersAndLuggage: Pair<List<PassengerOptionSelection>, List<LuggageOptionSelection>?>,
    estimateData: EditRideEstimateData,
    isSubmitting: Boolean,
    isAccepted: Boolean,
    isRetryEnabled: Boolean,
    onPrimaryAction: () -> Unit,
    onSecondaryAction: () -> Unit,
    onRetryLoad: () -> Unit,
) {
    // Once the estimate is in (accepted) the rider may confirm it; while the confirmation is
    // submitted the confirm button shows progress and the rider may go back.
    val isConfirmEnabled = isAccepted
    val isLoading = isSubmitting
    val isBackEnabled = isRetryEnabled
    val onBackClick = onPrimaryAction
    val onCancelClick = onSecondaryAction
    val onNextClick = onRetryLoad
    val selectedPassengersAndBaggageItems = passengersAndLuggage
    // The single list state shared by all three sections. It is remembered here, above them, so
    // the header and footer read the same scroll position the list updates.
    val listState = rememberLazyListState()

    HeaderContentFooterLayout(
        headerSection = { Header(isBackEnabled, onBackClick, listState) },
        footerSection = {
            Footer(
                listState,
                isConfirmEnabled,
                isLoading,
                onNextClick,
                onCancelClick
            )
        },
        contentSection = {
            Content(listState, selectedPassengersAndBaggageItems, estimateData)
        }
    )
}
