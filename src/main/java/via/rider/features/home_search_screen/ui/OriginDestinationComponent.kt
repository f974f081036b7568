/*
 * Builds the home search card where the rider edits pickup and drop-off: timeline icons, an origin
 * and a destination search field, and a swap button. OriginDestinationComponent gets its view
 * models from Hilt, builds one field model per address, and links field focus to the drawer:
 * focusing a field snaps the drawer to FullScreen, and collapsing from FullScreen clears focus and
 * calls onBackPressed. Typing, clearing and focus changes all go through onFieldChanged. It sends
 * the query to SuggestionsListViewModel only for fields in zone, rewrites the field's
 * TextFieldValue with the cursor at the end, and clears the stored address when the text becomes
 * empty. Focus requests wait until the card has been positioned once, and the swap button appears
 * only while one field is focused and the other has text.
 */
package via.rider.features.home_search_screen.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.SwipeableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

import com.pelvevan.design_system.GlassColorsDefaults
import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.ButtonDimensions
import com.pelvevan.design_system.atom.Divider
import com.pelvevan.design_system.atom.ExpandedType
import com.pelvevan.design_system.atom.PlexCard
import com.pelvevan.design_system.atom.PlexIcon
import com.pelvevan.design_system.atom.PlexInputField2
import com.pelvevan.design_system.atom.PlexInputFieldColors
import com.pelvevan.design_system.atom.PlexInputFieldTestTags
import com.pelvevan.design_system.atom.PlexInputFieldTextStyles
import com.pelvevan.design_system.glassSurface
import com.pelvevan.design_system.helpers.dpToPx

import hinwech.neumunster.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.trip.AddressFieldActionLog
import via.rider.features.common.accessibility.AccessibilityAnnouncer
import via.rider.features.common.drawer.LocalDrawer
import via.rider.features.home_search_screen.model.SearchFieldUiModel
import via.rider.features.home_search_screen.model.rememberDestinationSearchFieldModel
import via.rider.features.home_search_screen.model.rememberOriginSearchFieldModel
import via.rider.features.home_search_screen.viewmodel.FocusedFieldViewModel
import via.rider.features.home_search_screen.viewmodel.InteractionsViewModel
import via.rider.features.home_search_screen.viewmodel.SuggestionsListViewModel
import via.rider.features.trip_details.ui.timeline.TimelineVerticalDashedLine
import via.rider.features.tutorial.model.TutorialId
import via.rider.features.tutorial.ui.tutorialOverlayShape
import via.rider.features.tutorial.viewmodel.TutorialComposableKey
import via.rider.features.tutorial.viewmodel.TutorialOverlayViewModel
import via.rider.infra.logging.ViaLogger
import via.rider.model.AnalyticsEventType
import via.rider.util.ViewIdUtil

// Swap button shown next to the input fields
@Composable
fun SwapButton(
    modifier: Modifier = Modifier,
    shouldShowButton: Boolean,
) {
    // hiltViewModel resolves these from the current view model store owner, so under the same
    // owner they are the same instances the fields and the card use.
    val viewModel: InteractionsViewModel = hiltViewModel()
    val suggestionsViewModel: SuggestionsListViewModel = hiltViewModel()
    val trackingFieldViewModel: FocusedFieldViewModel = hiltViewModel()

    // Keying on the flag restarts this group whenever visibility flips, so the icon and its click
    // state are created fresh each time the button reappears.
    key(shouldShowButton) {
        if (shouldShowButton) {
            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                PlexIcon(
                    resId = R.drawable.ic_plex_search_swap,
                    modifier =
                        Modifier.clickable {
                            onSwapClicked(
                                trackingFieldViewModel = trackingFieldViewModel,
                                suggestionsListViewModel = suggestionsViewModel,
                                interactionsViewModel = viewModel,
                            )
                        },
                    contentDescription = stringResource(R.string.talkback_swap),
                )
            }
        }
    }
}

/**
 * Logs the swap with the field that had focus at click time, then swaps the pending suggestion
 * queries before swapping the addresses themselves.
 */
private fun onSwapClicked(
    trackingFieldViewModel: FocusedFieldViewModel,
    suggestionsListViewModel: SuggestionsListViewModel,
    interactionsViewModel: InteractionsViewModel,
) {
    // Get the currently tracked field and track the swap event
    val currentField = trackingFieldViewModel.focusedField.value
    UserEngagementTracking.trackEvent(AddressFieldActionLog(currentField, AnalyticsEventType.Swap))

    suggestionsListViewModel.swapQueries()
    interactionsViewModel.swapAddresses()
}

@Composable
fun TimelineIcons(modifier: Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // FILLED CIRCLE - Origin
        PlexIcon(resId = R.drawable.ic_plex_search_origin)

        // The dashed connector sits between the origin dot and the destination pin; its height
        // comes from the theme, and its gap is passed as the raw float value of dashLength.
        TimelineVerticalDashedLine(
            modifier =
                Modifier
                    .height(PlexTheme.dimensions.timelineLineHeight)
                    .padding(top = PlexTheme.dimensions.spacingXSmall, bottom = PlexTheme.dimensions.spacingXxSmall),
            color = GlassColorsDefaults.timelineLine,
            gap = PlexTheme.dimensions.dashLength.value,
        )

        // FILL PIN - Destination
        PlexIcon(resId = R.drawable.ic_plex_search_destination)
    }
}

/**
 * Card with the timeline icons, the origin and destination search fields and the swap button.
 *
 * @param logger Logger for debug logging
 * @param modifier Modifier to be applied to the Composable
 */
@Composable
fun OriginDestinationComponent(
    logger: ViaLogger,
    modifier: Modifier = Modifier,
) {
    // These four view models are shared with SearchField and SwapButton, which request them again
    // from Hilt rather than receiving them as parameters.
    val trackingFieldViewModel: FocusedFieldViewModel = hiltViewModel()
    val interactionModel: InteractionsViewModel = hiltViewModel()
    val suggestionsViewModel: SuggestionsListViewModel = hiltViewModel()
    val tutorialOverlayViewModel: TutorialOverlayViewModel = hiltViewModel()

    val originSearchFieldModel = rememberOriginSearchFieldModel(trackingFieldViewModel, interactionModel)
    val destinationSearchFieldModel = rememberDestinationSearchFieldModel(trackingFieldViewModel, interactionModel)
    // Starts false and is set to true by the first onGloballyPositioned callback; no code here
    // sets it back. It gates the focus-request effect below so that focus is not requested before
    // the fields are laid out.
    val isLayoutReady = remember { mutableStateOf(false) }
    val swipeableState = LocalDrawer.current.swipeableState
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val context = LocalContext.current
    // remember has no keys, so the accessibility flag is read once when this composable enters
    // composition; a change while the card is shown is not seen until it is recreated.
    val isTalkbackEnabled = remember { interactionModel.isAccessibilityEnabled }

    val originFocused by originSearchFieldModel.isFocused
    val destinationFocused by destinationSearchFieldModel.isFocused
    val selectedCategory by suggestionsViewModel.selectedCategoryFlow.collectAsState()
    // The tutorial overlay draws its cutout in pixels, so the medium spacing is converted from dp
    // here.
    val cornerRadiusPx = dpToPx(context, PlexTheme.dimensions.spacingMedium.value)
    val tutorialId = TutorialId.HomeSearchScreenTutorial
    val tutorialKey = TutorialComposableKey.ORIGIN_DESTINATION_COMPONENT
    val shape = tutorialOverlayViewModel.getComponentShape(tutorialId, tutorialKey)
    val targetVal = swipeableState?.targetValue
    // Reruns whenever the drawer's target anchor changes, for example at the start of a swipe.
    LaunchedEffect(targetVal) {
        // A move from FullScreen towards Collapsed counts as leaving search: focus is dropped and
        // the back action runs, in that order, so no field stays focused after back handling.
        if (swipeableState?.targetValue == ExpandedType.Collapsed &&
            swipeableState.currentValue == ExpandedType.FullScreen
        ) {
            focusManager.clearFocus()
            interactionModel.onBackPressed()
        }
        // Heading to FullScreen while the origin is outside the zone drops the pickup selection.
        if (swipeableState?.targetValue == ExpandedType.FullScreen &&
            !originSearchFieldModel.isInZone
        ) {
            interactionModel.clearPickupSelection()
        }
    }
    LaunchedEffect(selectedCategory) {
        // A null category means nothing is selected, so the keyboard is left alone; picking a
        // category hides it.
        if (selectedCategory != null) {
            keyboardController?.hide()
        }
    }
    if (isLayoutReady.value) {
        // This effect joins composition only after the layout is ready. From then on it restarts
        // on each change of either focus value.
        LaunchedEffect(originFocused, destinationFocused) {
            // Request focus when this composable is shown
            if (shouldRequestFieldFocus(originSearchFieldModel, destinationSearchFieldModel)) {
                // Waits 200 ms first when both locations are resolved and at least one is out of
                // zone. Example: origin resolved in zone and destination resolved out of zone
                // gives true, so the wait applies; if both are in zone, focus is requested at
                // once.
                delay(200)
            }
            // If both flags are true, the origin wins.
            if (originFocused) {
                originSearchFieldModel.focusRequester.requestFocus()
            } else if (destinationFocused) {
                destinationSearchFieldModel.focusRequester.requestFocus()
            }
        }
    }

    // Snap drawer to FullScreen when either field is focused
    LaunchedEffect(originSearchFieldModel.isFocused, destinationSearchFieldModel.isFocused) {
        // The keys are the focus State holders, not their values, so this restarts only when a
        // different holder object is passed. The values are read once each time it starts.
        // SearchField's focus handler also snaps the drawer when a field gains focus.
        when {
            originSearchFieldModel.isFocused.value -> {
                logger.debug("OriginDestinationComponent: origin field is focused; snap to full screen")
                swipeableState?.snapTo(ExpandedType.FullScreen)
            }

            destinationSearchFieldModel.isFocused.value -> {
                logger.debug("OriginDestinationComponent: destination field is focused; snap to full screen")
                swipeableState?.snapTo(ExpandedType.FullScreen)
            }
        }
    }
    if (isTalkbackEnabled) {
        // Composed only when accessibility was on at first composition.
        AccessibilityAnnouncer()
    }

    // Derive the expanded state (typing within zone)
    val isOriginSearchExpanded by remember(
        originSearchFieldModel.cachedHash(),
        originSearchFieldModel.textFieldValue,
        destinationSearchFieldModel.cachedHash(),
        destinationSearchFieldModel.textFieldValue,
        swipeableState?.currentValue,
    ) {
        // The remember keys rebuild the derived state when a model's hash, a text holder or the
        // drawer anchor changes. derivedStateOf also tracks the .value reads inside, so it
        // recomputes on text and focus edits. Example: origin "Main St" in zone, destination
        // focused, drawer at FullScreen gives true, so the swap button shows.
        derivedStateOf {
            isOriginSearchExpandedExpanded(originSearchFieldModel, destinationSearchFieldModel, swipeableState)
        }
    }
    // The positioning callback is attached before the width and height modifiers, and it flips
    // isLayoutReady on the first layout pass.
    val localOnGloballyPositionedModifier =
        modifier
            .onGloballyPositioned {
                onPositioned(isLayoutReady, it)
            }
            .fillMaxWidth()
            .wrapContentHeight()
    // Adds the tutorial highlight shape for this component, using the tutorial's current state and
    // the pixel corner radius.
    val modifier1 = localOnGloballyPositionedModifier.tutorialOverlayShape(tutorialOverlayViewModel.tutorialState(tutorialId), shape, cornerRadiusPx)
    val radius = PlexTheme.dimensions.spacingLarge
    val padding = PlexTheme.dimensions.spacingLarge
    val strokeWidth = 1.dp
    // The card uses a glass surface at 0.1 alpha with a 1 dp border; its corner radius and padding
    // both use the large spacing.
    PlexCard(
        modifier = modifier1,
        extraModifier =
            Modifier.glassSurface(
                surface = GlassColorsDefaults.surface,
                alpha = 0.1f,
                padding = padding,
                strokeColor = PlexTheme.borders.card,
                strokeWidth = strokeWidth,
            ),
        cornerRadius = radius,
    ) {
        SearchRow(originSearchFieldModel, destinationSearchFieldModel, logger, isOriginSearchExpanded)
    }
}

/**
 * The coordinates are ignored; only the fact that a layout happened matters. Later writes of true
 * do not change the state, so they cause no extra recomposition.
 */
private fun onPositioned(
    isLayoutReady: MutableState<Boolean>,
    it: LayoutCoordinates,
) {
    isLayoutReady.value = true
}

@Composable
private fun SearchRow(
    originSearchFieldModel: SearchFieldUiModel,
    destinationSearchFieldModel: SearchFieldUiModel,
    logger: ViaLogger,
    isOriginSearchExpanded: Boolean,
) {
    // The row has a minimum height, so it does not shrink below that even when both fields are
    // collapsed.
    Row(
        modifier = Modifier.heightIn(min = SearchLayoutDimensions.minRowHeight),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TimelineIcons(
            Modifier.padding(
                start = PlexTheme.dimensions.spacingMedium,
                top = PlexTheme.dimensions.spacingXSmall,
                bottom = PlexTheme.dimensions.spacingXSmall,
            ),
        )

        // weight(1f) gives the fields all the width left between the timeline icons and the swap
        // button.
        OriginDestinationInputFields(
            modifier =
                Modifier
                    .wrapContentHeight()
                    .weight(1f)
                    .padding(end = PlexTheme.dimensions.spacingMedium),
            originSearchFieldModel = originSearchFieldModel,
            destinationSearchFieldModel = destinationSearchFieldModel,
            logger = logger,
        )

        // The visibility comes from the derived expanded state computed in
        // OriginDestinationComponent.
        SwapButton(
            Modifier.padding(end = PlexTheme.dimensions.spacingMedium),
            shouldShowButton = isOriginSearchExpanded,
        )
    }
}

/**
 * Returns true only if a focused field is paired with text in the other field, the origin is in
 * zone, and the drawer is currently at FullScreen. A null drawer state gives false.
 */
private fun isOriginSearchExpandedExpanded(
    originSearchFieldModel: SearchFieldUiModel,
    destinationSearchFieldModel: SearchFieldUiModel,
    state: SwipeableState<ExpandedType>?,
): Boolean =
    hasFocusedFieldWithText(
        originTextFieldValue = originSearchFieldModel.textFieldValue.value,
        isOriginFocused = originSearchFieldModel.isFocused.value,
        destinationTextFieldValue = destinationSearchFieldModel.textFieldValue.value,
        isDestinationFocused = destinationSearchFieldModel.isFocused.value,
    ) &&
        originSearchFieldModel.isInZone &&
        state?.currentValue == ExpandedType.FullScreen

@Composable
fun OriginDestinationInputFields(
    modifier: Modifier,
    originSearchFieldModel: SearchFieldUiModel,
    destinationSearchFieldModel: SearchFieldUiModel,
    logger: ViaLogger,
) {
    // A field counts as expanded when it has any text or has focus. This shifts its padding so the
    // floating label has room.
    val isOriginExpanded = originSearchFieldModel.textFieldValue.value.text.isNotEmpty() || originSearchFieldModel.isFocused.value
    val isDestinationExpanded =
        destinationSearchFieldModel.textFieldValue.value.text.isNotEmpty() || destinationSearchFieldModel.isFocused.value
    // The offsets cancel each other out. The origin's top padding grows by 5 dp while the
    // divider's top padding shrinks by 5 dp, and the destination's bottom padding shrinks by 3 dp
    // while the divider's bottom padding grows by 3 dp, so the total height stays the same.
    // Compose padding rejects negative values, so spacingSmall must be at least 5 dp and
    // spacingXSmall at least 3 dp.
    val originExpandedSpacing = if (isOriginExpanded) 5.dp else 0.dp
    val destinationExpandedSpacing = if (isDestinationExpanded) 3.dp else 0.dp

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // When isCurrentLocation is true, the origin uses the current-location label and highlight
        // colour; otherwise it uses the plain origin label.
        val originLabelText = getOriginLabelText(originSearchFieldModel.isCurrentLocation)
        val originColor: Color = getOriginLabelColor(originSearchFieldModel.isCurrentLocation)

        // The origin text is greyed only for an explicit true in showGreyedOutAddress; any other
        // value shows primary text.
        SearchField(
            modifier =
                Modifier
                    .padding(top = PlexTheme.dimensions.spacingXSmall + originExpandedSpacing),
            labelText = originLabelText,
            colors = originColor,
            placeholderText = stringResource(R.string.select_pickup_location_placeholder),
            placeHolderColor = PlexTheme.colors.textPlaceholder,
            fieldModel = originSearchFieldModel,
            textStyles =
                PlexInputFieldTextStyles(
                    primaryTextStyle =
                        PlexTheme
                            .typography
                            .body
                            .copy(
                                color =
                                    if (originSearchFieldModel.showGreyedOutAddress == true) PlexTheme.colors.textDisabled
                                    else PlexTheme.colors.textPrimary,
                                textAlign = TextAlign.Start,
                            ),
                    labelTextStyle =
                        PlexTheme
                            .typography
                            .label,
                    placeholderTextStyle = PlexTheme.typography.body,
                ),
            testTags =
                PlexInputFieldTestTags(
                    textId = ViewIdUtil.addPrefix("originSearchFieldTextId"),
                    labelId = ViewIdUtil.addPrefix("originSearchFieldLabelId"),
                    placeholderId = ViewIdUtil.addPrefix("originSearchFieldPlaceholderId"),
                ),
            accessibilityAnnouncement = stringResource(R.string.originAccessibilityAnnouncementAndroid),
            logger = logger,
        )

        // Its top and bottom padding absorb the expansion offsets described above.
        Divider(
            modifier =
                Modifier.padding(
                    start = PlexTheme.dimensions.spacingMedium,
                    top = PlexTheme.dimensions.spacingSmall - originExpandedSpacing,
                    bottom = PlexTheme.dimensions.spacingSmall + destinationExpandedSpacing,
                ),
        )

        // The destination label never changes. Unlike the origin, its placeholder uses the primary
        // colour and the bodyStrong style.
        val destinationLabelText = stringResource(R.string.destination)
        SearchField(
            modifier = Modifier.padding(bottom = PlexTheme.dimensions.spacingXSmall - destinationExpandedSpacing),
            labelText = destinationLabelText,
            colors = GlassColorsDefaults.labelSecondary,
            placeholderText = stringResource(R.string.where_to),
            placeHolderColor = PlexTheme.colors.textPrimary,
            fieldModel = destinationSearchFieldModel,
            textStyles =
                PlexInputFieldTextStyles(
                    PlexTheme.typography.body.copy(color = if (destinationSearchFieldModel.showGreyedOutAddress == true) PlexTheme.colors.textDisabled else PlexTheme.colors.textPrimary, textAlign = TextAlign.Start),
                    PlexTheme.typography.label,
                    placeholderTextStyle = PlexTheme.typography.bodyStrong,
                ),
            testTags =
                PlexInputFieldTestTags(
                    textId = ViewIdUtil.addPrefix("destinationSearchFieldTextId"),
                    labelId = ViewIdUtil.addPrefix("destinationSearchFieldLabelId"),
                    placeholderId = ViewIdUtil.addPrefix("destinationSearchFieldPlaceholderId"),
                ),
            accessibilityAnnouncement = stringResource(R.string.destinationAccessibilityAnnouncementAndroid),
            logger = logger,
        )
    }
}

@Composable
fun getOriginLabelText(isResolved: Boolean): String =
    if (isResolved) {
        stringResource(R.string.your_current_location)
    } else {
        stringResource(R.string.origin)
    }

@Composable
fun getOriginLabelColor(isResolved: Boolean): Color =
    if (isResolved) PlexTheme.colors.textHighlight else GlassColorsDefaults.labelSecondary

/**
 * True when both locations are resolved and at least one lies outside the zone. This decides
 * whether the focus request above waits first.
 */
private fun shouldRequestFieldFocus(
    originSearchFieldModel: SearchFieldUiModel,
    destinationSearchFieldModel: SearchFieldUiModel,
): Boolean =
    originSearchFieldModel.isLocationResolved && destinationSearchFieldModel.isLocationResolved &&
        (!originSearchFieldModel.isInZone || !destinationSearchFieldModel.isInZone)

/**
 * The test is crosswise: one field has text and the other field is focused. isNotBlank means
 * whitespace-only text does not count. Example: origin "  " with destination focused gives false;
 * origin "Elm" with destination focused gives true.
 */
fun hasFocusedFieldWithText(
    originTextFieldValue: TextFieldValue,
    isOriginFocused: Boolean,
    destinationTextFieldValue: TextFieldValue,
    isDestinationFocused: Boolean,
): Boolean =
    ((originTextFieldValue.text.isNotBlank() && isDestinationFocused) || (destinationTextFieldValue.text.isNotBlank() && isOriginFocused))

@Composable
fun SearchField(
    modifier: Modifier = Modifier,
    labelText: String,
    colors: Color,
    placeholderText: String,
    placeHolderColor: Color,
    fieldModel: SearchFieldUiModel,
    textStyles: PlexInputFieldTextStyles,
    testTags: PlexInputFieldTestTags,
    accessibilityAnnouncement: String,
    logger: ViaLogger,
) {
    val listViewModel: SuggestionsListViewModel = hiltViewModel()
    val trackingFieldViewModel: FocusedFieldViewModel = hiltViewModel()
    val interactionsViewModel: InteractionsViewModel = hiltViewModel()
    val state = LocalDrawer.current.swipeableState
    val coroutineScope = rememberCoroutineScope()
    val isTalkbackEnabled = remember { interactionsViewModel.isAccessibilityEnabled }
    // The key includes the model's hash, so when the hash changes the whole input field is rebuilt
    // and its internal state is discarded.
    key(fieldModel.textFieldValue, fieldModel.cachedHash()) {
        // The focus requester is attached here so that OriginDestinationComponent's effect can
        // move focus into this field.
        val modifier1 = modifier.focusRequester(fieldModel.focusRequester)
        val text = fieldModel.textFieldValue.value.text
        // Typed edits use the default clearAddress = true, so erasing the text by typing also
        // clears the stored address with that flag.
        val onTextChange: (String) -> Unit = {
            onFieldChanged(fieldModel, listViewModel, interactionsViewModel, it)
        }
        // An alert-coloured cursor marks a field that is outside the zone.
        val inputFieldColors =
            PlexInputFieldColors(
                cursorColor = if (fieldModel.isInZone) PlexTheme.colors.textPrimary else PlexTheme.colors.textAlert,
                backgroundColor = placeHolderColor,
                labelKey = colors,
                focusedLabelKey = colors,
            )
        val iconSize = ButtonDimensions.iconSize
        val clearIconOffSet = DpOffset(16.dp, 0.dp)
        val iconContentDescription = stringResource(R.string.talkback_clear)
        // The focused field is recorded only when focus is gained. The handler still runs when
        // focus is lost, but it does nothing in that case.
        val onFocusChange: (FocusState) -> Unit = {
            if (it.isFocused) trackingFieldViewModel.setFocusedField(fieldModel.addressType)
            onSearchFieldFocusChanged(
                state,
                coroutineScope,
                fieldModel,
                listViewModel,
                logger,
                labelText,
                interactionsViewModel,
                it,
            )
        }
        // The trailing clear icon empties the text with clearAddress = false, unlike typing the
        // text away.
        val onClearPress: () -> Unit = {
            resetFieldText(fieldModel, listViewModel, interactionsViewModel)
        }
        val onSearchFieldClick: () -> Unit = {
            onFieldCleared(trackingFieldViewModel, fieldModel, listViewModel, interactionsViewModel)
        }
        // The input field is told not to reset text itself; emptying is done through onClearPress
        // and onFieldChanged instead.
        val shouldResetOnClear = false
        PlexInputField2(
            modifier = modifier1,
            value = text,
            onValueChange = onTextChange,
            onFocusChange = onFocusChange,
            labelText = labelText,
            placeHolder = placeholderText,
            trailingIconOffSet = clearIconOffSet,
            trailingIconContentDescription = iconContentDescription,
            trailingIconWidth = iconSize,
            onTrailingIconPress = onClearPress,
            colors = inputFieldColors,
            resetTextOnClear = shouldResetOnClear,
            textStyles = textStyles,
            onSpecialFieldCleared = onSearchFieldClick,
            testTags = testTags,
            talkBackEnabled = isTalkbackEnabled,
            accessibilityAnnouncement = accessibilityAnnouncement,
        )
    }
}

/**
 * Acts only when a field gains focus. snapTo suspends, so it runs in the composable's scope and is
 * skipped if the drawer is already at FullScreen.
 */
private fun onSearchFieldFocusChanged(
    state: SwipeableState<ExpandedType>?,
    coroutineScope: CoroutineScope,
    searchFieldUiModel: SearchFieldUiModel,
    suggestionsViewModel: SuggestionsListViewModel,
    logger: ViaLogger,
    labelText: String,
    viewModel: InteractionsViewModel,
    focusState: FocusState,
) {
    if (focusState.isFocused) {
        if (state?.currentValue != ExpandedType.FullScreen) {
            coroutineScope.launch {
                logger.debug("SearchField: $labelText field is focused; snap to full screen")
                state?.snapTo(ExpandedType.FullScreen)
            }
        }

        // Re-sends the current text so that suggestions refresh for the newly focused field, but
        // only for fields in zone.
        if (searchFieldUiModel.isInZone) {
            suggestionsViewModel.onQueryChanged(
                query = searchFieldUiModel.textFieldValue.value.text,
                addressType = searchFieldUiModel.addressType,
            )
        }

        val isTextEmpty = searchFieldUiModel.textFieldValue.value.text.isEmpty()

        // For an empty field, onFieldChanged runs with clearAddress = false. For a field in zone
        // this sends the empty query a second time, and in every case it asks
        // InteractionsViewModel to clear the address with that flag.
        when {
            isTextEmpty ->
                onFieldChanged(
                    fieldModel = searchFieldUiModel,
                    listViewModel = suggestionsViewModel,
                    interactionsViewModel = viewModel,
                    text = "",
                    clearAddress = false,
                )
        }
    }
}

/**
 * Same path as an emptied field: the query is updated if the field is in zone, the text is set to
 * empty and the address is cleared with clearAddress = false.
 */
private fun resetFieldText(
    searchFieldUiModel: SearchFieldUiModel,
    suggestionsViewModel: SuggestionsListViewModel,
    viewModel: InteractionsViewModel,
) {
    onFieldChanged(
        fieldModel = searchFieldUiModel,
        listViewModel = suggestionsViewModel,
        interactionsViewModel = viewModel,
        text = "",
        clearAddress = false,
    )
}

/**
 * Always records this field as focused. A field in zone then keeps its text; a field out of zone
 * is emptied through onFieldChanged with clearAddress = false.
 */
private fun onFieldCleared(
    trackingFieldViewModel: FocusedFieldViewModel,
    searchFieldUiModel: SearchFieldUiModel,
    suggestionsViewModel: SuggestionsListViewModel,
    viewModel: InteractionsViewModel,
) {
    trackingFieldViewModel.setFocusedField(searchFieldUiModel.addressType)
    if (searchFieldUiModel.isInZone) return
    onFieldChanged(
        fieldModel = searchFieldUiModel,
        listViewModel = suggestionsViewModel,
        interactionsViewModel = viewModel,
        text = "",
        clearAddress = false,
    )
}

private fun onFieldChanged(
    fieldModel: SearchFieldUiModel,
    listViewModel: SuggestionsListViewModel,
    interactionsViewModel: InteractionsViewModel,
    text: String,
    clearAddress: Boolean = true,
) {
    // Out-of-zone fields never send queries, so their suggestions stay as they were.
    if (fieldModel.isInZone) {
        listViewModel.onQueryChanged(text, fieldModel.addressType)
    }
    // The value is written only when the text differs, which keeps the current selection when the
    // text is unchanged. A new value puts the cursor at the end: "Main" gives selection 4..4.
    if (fieldModel.textFieldValue.value.text != text) {
        fieldModel.textFieldValue.value =
            TextFieldValue(
                text = text,
                selection = TextRange(text.length),
            )
    }
    // Only empty text clears the address. Typing passes true, while the clear, focus and
    // out-of-zone paths pass false.
    if (text.isEmpty()) {
        interactionsViewModel.clearAddressField(fieldModel.addressType, clearAddress)
    }
}
