/*
 * Shows the home screen's passenger chip from the passengers view model's state and draws nothing
 * until that state is a count. For a count it builds a plural label, sends it back to the view
 * model, works out an accessibility description, and builds one modifier carrying the tutorial
 * overlay shape, button role and test tag. The selectable flag picks which of two chip composables
 * gets that modifier, label and tap handler. A tap hides the keyboard and opens the booking flow,
 * whose onBack callback later runs the caller's onClick or shows home search.
 */
package via.rider.features.home_search_screen.ui.home_screen_chips

import android.content.Context
import android.view.View
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import com.pelvevan.design_system.helpers.DimensionHelper
import com.pelvevan.design_system.molecule.PlexSelectableChip
import com.pelvevan.design_system.molecule.SelectableChipLeadingIconScale
import com.pelvevan.design_system.molecule.SelectableChipState
import hinwech.neumunster.R
import via.rider.components.components.homescreen_passengers.HomePassengersViewModel
import via.rider.components.components.homescreen_passengers.PassengersChipState
import via.rider.components.components.homescreen_passengers.PassengersCount
import via.rider.components.components.homescreen_passengers.PassengersEmpty
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint
import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.common.drawer.di.DrawerRouterProvider
import via.rider.features.common.ui.BookingFlowChip
import via.rider.features.tutorial.model.TutorialId
import via.rider.features.tutorial.ui.tutorialOverlayShape
import via.rider.features.tutorial.viewmodel.TutorialComposableKey
import via.rider.features.tutorial.viewmodel.TutorialOverlayViewModel
import via.rider.infra.utils.KeyboardUtils
import via.rider.util.ViewIdUtil
import via.rider.util.passengers.PassengerLabels

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun HomeScreenPassengersChip(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    selectable: Boolean = false,
) {
    // Scoped to the current ViewModelStoreOwner, so recompositions reuse the same instance and its
    // state.
    val vm: HomePassengersViewModel = viewModel()
    // Each new value emitted by the state flow triggers a recomposition and a new pass through the
    // when below.
    val passengersUiState by vm.passengersChipState.collectAsState()
    val view = LocalView.current
    val context = LocalContext.current
    val drawerRouter = DrawerRouterProvider.createRouter(context.applicationContext)
    val tutorialViewModel: TutorialOverlayViewModel = hiltViewModel()
    val tutorialId = TutorialId.HomeSearchScreenTutorial
    val tutorialShape = tutorialViewModel.getTutorialShape(
        tutorialId,
        TutorialComposableKey.PASSENGER_CHIP,
    )
    // The tutorial overlay modifier takes its corner radius in pixels, so the chip's dp radius is
    // converted here for the current screen density.
    val cornerRadiusPx = DimensionHelper.toPixels(context, BookingFlowChip.cornerRadius())

    // Only the PassengersCount branch emits UI, and the other branches leave the chip out of the
    // layout.
    when (val state = passengersUiState) {
        is PassengersChipState -> Unit
        is PassengersEmpty -> Unit
        is PassengersCount -> {
            val passengersCount = state.count
            // The count is used both to pick the plural form and as the format argument. For
            // example, 1 selects the "one" form and 3 selects the "other" form with 3 filled in.
            val passengersText = getPassengersText(context, passengersCount)

            // Keyed on the text, so the view model is updated after the first composition and
            // again only when the label changes, such as after a new count.
            LaunchedEffect(passengersText) {
                vm.updatePassengersText(passengersText)
            }

            // Accessibility description of the chip
            val talkbackText = if (passengersCount == 0) {
                // A zero count gets the visible label plus a hint. Any other count gets a count
                // description in place of the label.
                PassengerLabels.appendTalkbackHint(context, passengersText)
            } else {
                PassengerLabels.describeCount(context, passengersCount)
            }

            // The tutorial shape is applied first, so it wraps the same bounds that the semantics
            // and test tag describe.
            val chipModifier = modifier
                .tutorialOverlayShape(
                    shouldApplyModifier = tutorialViewModel.isTutorialShown(tutorialId),
                    tutorialOverlayShapeState = tutorialShape,
                    cornerRadiusPX = cornerRadiusPx,
                )
                .semantics { role = Role.Button }
                .semantics { testTagsAsResourceId = true }
                .testTag(ViewIdUtil.addPrefix("passengersChipView"))

            // Remembered against its captured values, so the chip gets the same lambda across
            // recompositions until one of them changes.
            val onChipTapped = remember(context, view, drawerRouter, onClick) {
                {
                    onChipClick(context, view, drawerRouter, onClick)
                }
            }

            if (!selectable) {
                // The non-selectable variant uses the booking-flow chip style and its own leading
                // icon.
                BookingFlowChip.PassengerChip(
                    modifier = chipModifier,
                    value = passengersText,
                    contentDescription = talkbackText,
                    leadingIcon = R.drawable.ic_passanger_chip_leading,
                    onClick = onChipTapped,
                )
            } else {
                // The selectable variant is always enabled, ellipsizes long labels and shifts its
                // content 2dp down.
                PlexSelectableChip(
                    modifier = chipModifier,
                    text = passengersText,
                    overflow = TextOverflow.Ellipsis,
                    iconRes = R.drawable.plex_passengers_colored_24,
                    state = SelectableChipState.ENABLED,
                    leadingIconScale = SelectableChipLeadingIconScale.FillCircle,
                    contentModifier = Modifier.offset(y = 2.dp),
                    contentDescription = talkbackText,
                    onClick = onChipTapped,
                )
            }
        }
    }
}

private fun getPassengersText(context: Context, passengersCount: Int): String =
    context.resources.getQuantityString(
        R.plurals.numberOfPassengers,
        passengersCount,
        passengersCount,
    )

private fun onChipClick(
    context: Context,
    view: View,
    drawerRouter: DrawerRouter,
    onClickAction: (() -> Unit)?,
) {
    // The keyboard is hidden before the booking flow opens, so it does not stay over the new
    // screen.
    KeyboardUtils.hideKeyboard(context, view)
    drawerRouter.showBookingFlow(
        bookingFlowEntrypoint = BookingFlowEntrypoint.HomeScreen,
        onBack = {
            onHomeEntryClick(onClickAction, drawerRouter)
        },
    )
}

// Without a click action the router falls back to the home search.
private fun onHomeEntryClick(onClickAction: (() -> Unit)?, drawerRouter: DrawerRouter) {
    // Runs from the booking flow's onBack callback and not directly on the tap.
    if (onClickAction != null) {
        onClickAction()
    } else {
        drawerRouter.showHomeSearch()
    }
}
