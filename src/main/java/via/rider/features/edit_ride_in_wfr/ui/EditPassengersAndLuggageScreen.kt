/*
 * Renders a drawer screen for editing a ride's passenger and luggage counts: a header, a
 * scrollable selection list and a footer confirm button, placed inside ConfirmPriceChangeScaffold.
 * The public composable creates one LazyListState and passes it to all three parts. The list
 * scrolls with that state. The header reads it to decide on its shadow, and the footer reads it to
 * decide on its background and shadow. The loading flag makes the list read-only and turns the
 * confirm button into a disabled spinner, and the close icon only responds to taps while changing
 * is enabled.
 */
package via.rider.features.edit_ride_in_wfr.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.PlexCtaButton
import hinwech.neumunster.R
import via.rider.AppConstants
import via.rider.features.common.ui.AboveFooterShadow
import via.rider.features.common.ui.DrawerHeader
import via.rider.features.passengers_and_luggage.model.LuggageOptionSelection
import via.rider.features.passengers_and_luggage.model.PassengerOptionSelection
import via.rider.features.passengers_and_luggage.ui.PassengerCountListener
import via.rider.features.passengers_and_luggage.ui.PassengersAndLuggageSelectionView

/**
 * Runs the given callback at once; the header's close icon calls onBackClick through it.
 */
private fun runCallback(callback: () -> Unit) {
    callback.invoke()
}

@Composable
private fun Content(
    passengerOptionSelections: List<PassengerOptionSelection>,
    luggageOptionSelections: List<LuggageOptionSelection>,
    passengerCountListener: PassengerCountListener?,
    scrollState: LazyListState,
    isSubmitting: Boolean,
) {
    // readOnly follows isSubmitting, so counts cannot be changed while a submission is in
    // progress.
    PassengersAndLuggageSelectionView(
        passengerOptionSelections = passengerOptionSelections,
        luggageOptionSelections = luggageOptionSelections,
        listener = passengerCountListener,
        modifier =
            Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
        state = scrollState,
        readOnly = isSubmitting,
    )
}

@Composable
fun editPassengersAndLuggageScreen(
    passengers: List<PassengerOptionSelection>,
    luggage: List<LuggageOptionSelection>,
    viewModel: PassengerCountListener?,
    canConfirm: Boolean,
    isLoading: Boolean,
    enableChanging: Boolean,
    onBack: () -> Unit,
    onPassengersAndLuggageSelectedClick: () -> Unit,
) {
    // The parameters are only given local names matching those the private parts use; no value is
    // transformed.
    val passengerOptionSelections = passengers
    val luggageOptionSelections = luggage
    val passengerCountListener = viewModel
    val isEditEnabled = canConfirm
    val isSubmitting = isLoading
    val isCloseEnabled = enableChanging
    val onBackClick = onBack
    val onNextButtonClick = onPassengersAndLuggageSelectedClick
    // This single remembered state is shared by the header, footer and content, so both header and
    // footer react to the same list the user scrolls.
    val scrollState = rememberLazyListState()

    ConfirmPriceChangeScaffold(
        header = { Header(isCloseEnabled, onBackClick, scrollState) },
        footer = { Footer(scrollState, isEditEnabled, isSubmitting, onNextButtonClick) },
    ) {
        Content(
            passengerOptionSelections = passengerOptionSelections,
            luggageOptionSelections = luggageOptionSelections,
            passengerCountListener = passengerCountListener,
            scrollState = scrollState,
            isSubmitting = isSubmitting,
        )
    }
}

@Composable
private fun Footer(
    scrollState: LazyListState,
    isEditEnabled: Boolean,
    isSubmitting: Boolean,
    onNextButtonClick: () -> Unit,
) {
    // derivedStateOf makes the footer recompose only when the boolean flips, not on every scrolled
    // pixel.
    val canScroll by remember { derivedStateOf { canScroll(scrollState) } }

    // Background and shadow are shown only while the list can be scrolled
    Box(
        modifier =
            Modifier
                .wrapContentHeight(Alignment.Bottom)
                .then(
                    if (canScroll) {
                        Modifier.background(AppTheme.PlexTheme.colors.background)
                    } else {
                        Modifier
                    },
                ),
        contentAlignment = Alignment.TopStart,
    ) {
        if (canScroll) {
            AboveFooterShadow()
        }

        // The button needs canConfirm true and isLoading false to be enabled; with both true it is
        // disabled and shows its loading indicator.
        PlexCtaButton(
            title = stringResource(R.string.passengersUpdateButtonTitle),
            modifier = Modifier.padding(AppTheme.PlexTheme.dimensions.spacing),
            isEnabled = isEditEnabled && !isSubmitting,
            isLoading = isSubmitting,
            onClick = onNextButtonClick,
            buttonColors = CtaButtonDefaults.primaryButtonColors(),
        )
    }
}

/**
 * True when the list overflows in either direction; a list that fits entirely returns false, so
 * the footer stays transparent with no shadow.
 */
private fun canScroll(scrollState: LazyListState): Boolean = scrollState.canScrollForward || scrollState.canScrollBackward

@Composable
private fun Header(
    isCloseEnabled: Boolean,
    onBackClick: () -> Unit,
    scrollState: LazyListState,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val density = LocalDensity.current
    // The theme spacing is converted to pixels because firstVisibleItemScrollOffset, which it is
    // compared with, is measured in pixels.
    val spacingSize =
        with(density) {
            AppTheme.PlexTheme.dimensions.spacing
                .toPx()
        }
    // Recomputed from the scroll state, but it only triggers recomposition when the shadow
    // decision changes.
    val isScrolled by remember {
        derivedStateOf {
            isScrolledPastThreshold(scrollState, spacingSize)
        }
    }

    DrawerHeader(
        title = stringResource(R.string.passengersUpdateTitle),
        hasShadow = isScrolled,
        startContent = {
            Image(
                painter = painterResource(R.drawable.ic_plex_system_close),
                contentDescription = stringResource(R.string.drawer_close),
                modifier =
                    Modifier.then(
                        if (isCloseEnabled) {
                            // The ripple is unbounded so it spreads beyond the icon's bounds
                            // instead of being clipped to them.
                            Modifier.clickable(
                                interactionSource = interactionSource,
                                indication = ripple(bounded = false),
                                onClick = { runCallback(onBackClick) },
                            )
                        } else {
                            // With closing disabled the icon has no click handler at all and is
                            // only drawn dimmed.
                            Modifier.alpha(AppConstants.HALF_TRANSPARENT_ALPHA_VALUE.toFloat())
                        },
                    ),
            )
        },
    )
}

/**
 * Shadow appears once the first item has left view or is scrolled by more than one spacing; with
 * spacing 48px, index 0 at offset 30 gives false, offset 60 gives true, and index 1 gives true at
 * any offset.
 */
private fun isScrolledPastThreshold(
    scrollState: LazyListState,
    spacing: Float,
): Boolean = scrollState.firstVisibleItemIndex > 0 || scrollState.firstVisibleItemScrollOffset > spacing
