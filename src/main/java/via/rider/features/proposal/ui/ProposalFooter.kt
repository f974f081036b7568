/*
 * Builds the footer shown under a ride proposal: a row of payment, schedule and passenger chips
 * above an optional booking call-to-action button. The chips row is adaptive. It is first composed
 * and measured at unbounded width with clipped text, and only when that natural width exceeds the
 * space offered does the visible row switch the schedule chip to its compact text. Chip taps build
 * a drawer router from the application context and open a booking flow whose completion or back
 * action returns to the proposal. A schedule chip tap also sends an analytics event after routing.
 */
package via.rider.features.proposal.ui

import android.content.Context
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.ChipType
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.PlexCtaButton
import com.pelvevan.design_system.extension.conditional
import com.pelvevan.design_system.molecule.PaymentChipComposable
import com.pelvevan.design_system.molecule.PlexSelectableChip
import com.pelvevan.design_system.molecule.SelectableChipState
import com.pelvevan.design_system.atom.IconSource.IconData
import hinwech.neumunster.R
import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.trip.ScheduleChipSearchEvent
import via.rider.features.booking_flow.usecases.BookingFlowEntrypoint
import via.rider.features.common.drawer.di.DrawerRouterProvider
import via.rider.features.extra_passengers.state.ExtraPassengersUnavailableState
import via.rider.features.payment_methods.model.PaymentMethodUiModel
import via.rider.features.proposal.model.ProposalButtonModel
import via.rider.features.proposal.model.ProposalPassenger
import via.rider.features.proposal.model.ProposalSchedule
import via.rider.infra.utils.KeyboardUtils
import via.rider.model.AnalyticsEventType
import via.rider.util.ViewIdUtil
import via.rider.util.passengers.PassengerLabels

/**
 * Prefixed with ViewIdUtil.idPrefix on the book button; because testTagsAsResourceId is set, the
 * tag is exposed to UI tests as a resource ID.
 */
private const val BOOK_RIDE_TAG = "proposalBookRide"

/**
 * Column of the adaptive chips row, the CTA row and a trailing gap. onButtonClick is handed to the
 * chips row as the payment chip's tap handler, while onBookClick is the CTA callback. A non-null
 * onButtonClick is always passed, so the payment chip always renders as enabled here.
 */
@Composable
@Suppress("LongParameterList")
fun ProposalFooter(
    modifier: Modifier = Modifier,
    model: PaymentMethodUiModel?,
    proposalPassengerModel: ProposalPassenger,
    proposalScheduleModel: ProposalSchedule,
    buttonModel: ProposalButtonModel?,
    onButtonClick: () -> Unit = {},
    onDisabledClick: () -> Unit = {},
    onBookClick: () -> Unit = {},
    enabled: Boolean,
    timerStarted: State<Boolean>? = null,
    timerDuration: Int,
    progress: Float = 1f,
) {
    val context = LocalContext.current
    val theme = AppTheme
    Column(
        modifier =
            modifier
                .semantics { testTagsAsResourceId = true }
                .background(theme.colors().background)
                .padding(
                    horizontal = theme.spacing().edgePadding,
                ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        AdaptiveProposalFooterChipsRow(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = theme.spacing().chipsRowPadding),
            model = model,
            scheduleModel = proposalScheduleModel,
            passengerModel = proposalPassengerModel,
            context = context,
            onClick = onButtonClick,
        )
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The button appears only when buttonModel and its text are both non-null; the label
            // itself comes from getFullText, so text acts only as the gate.
            buttonModel?.text?.let {
                // weight(1f) lets the button take the row's full width. Timer state, duration and
                // progress are forwarded unchanged, and taps while disabled go to onDisabledClick.
                PlexCtaButton(
                    text = buttonModel.getFullText(),
                    iconRes = buttonModel.iconRes,
                    contentPadding =
                            PaddingValues(
                                horizontal = theme.spacing().buttonHorizontalPadding,
                                vertical = theme.spacing().edgePadding,
                            ),
                    modifier =
                            Modifier
                                .semantics { testTagsAsResourceId = true }
                                .testTag(ViewIdUtil.idPrefix + BOOK_RIDE_TAG)
                                .weight(1f),
                    colors = CtaButtonDefaults.primaryButtonColors(),
                    enabled = enabled,
                    onDisabledClick = onDisabledClick,
                    isTimerStarted = timerStarted,
                    timerDuration = timerDuration,
                    progress = progress,
                    callback = onBookClick,
                )
            }
        }
        Spacer(modifier = Modifier.height(theme.spacing().itemGap))
    }
}

/**
 * One pass of the chips row. When weighted, the payment chip gets weight(1f, fill = false), so it
 * can shrink to leave room for the other chips but never grows past its content. An Ellipsis
 * overflow becomes MiddleEllipsis for the payment chip only, keeping both ends of its label; Clip
 * passes through untouched.
 */
@Composable
@Suppress("LongParameterList")
private fun ProposalFooterChipsRow(
    modifier: Modifier = Modifier,
    model: PaymentMethodUiModel?,
    scheduleModel: ProposalSchedule,
    passengerModel: ProposalPassenger,
    scheduleText: String,
    context: Context,
    onClick: () -> Unit,
    weighted: Boolean,
    overflow: TextOverflow = TextOverflow.Ellipsis,
) {
    val hasModel = model != null
    val spacing = AppTheme.spacing().itemGap

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        model?.let {
            PaymentChip(
                modifier = if (weighted) Modifier.weight(1f, fill = false) else Modifier,
                currentPaymentMethod = it,
                onClick = onClick,
                overflow = if (overflow == TextOverflow.Ellipsis) TextOverflow.MiddleEllipsis else overflow,
            )
        }
        // Without a payment chip, this inner row fills the width and SpaceBetween pushes the
        // schedule and passenger chips to opposite edges. With one, the chips pack to the start
        // and the outer SpaceBetween places the group at the right edge.
        Row(
            modifier = Modifier.conditional(!hasModel) { fillMaxWidth() },
            horizontalArrangement = if (!hasModel) Arrangement.SpaceBetween else Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Start padding is added only when a payment chip sits to the left, so the two chips
            // don't touch.
            if (scheduleModel.isSchedulingEnabled) {
                ProposalScheduleChip(
                    modifier = Modifier.conditional(hasModel) { padding(start = spacing) },
                    scheduleModel = scheduleModel,
                    text = scheduleText,
                    overflow = overflow,
                    context = context,
                )
            }
            // The spacer is emitted even without a schedule chip, so the passenger chip keeps a
            // leading gap in every case.
            Spacer(modifier = Modifier.width(spacing))
            PassengerChip(passenger = passengerModel)
        }
    }
}

/**
 * Chooses between the full and compact schedule text from the width actually available. The row is
 * composed twice per measure pass under the separate slot ids "measure" and "content". The first
 * result is used only for its width and is never placed.
 */
@Suppress("LongParameterList")
@Composable
private fun AdaptiveProposalFooterChipsRow(
    modifier: Modifier = Modifier,
    model: PaymentMethodUiModel?,
    scheduleModel: ProposalSchedule,
    passengerModel: ProposalPassenger,
    context: Context,
    onClick: () -> Unit,
) {
    // Example: with maxWidth 360 px, an unconstrained row of 400 px selects compactText, while a
    // row of 340 px keeps the full text. Constraints() bounds neither width nor height, and Clip
    // avoids any ellipsis, so the width measured is the natural one.
    SubcomposeLayout(modifier = modifier) { constraints ->
        val availableWidth = constraints.maxWidth
        // Measure the row without width limits to decide whether the compact schedule text is needed.
        val requiresCompactLayout =
            subcompose("measure") {
                ProposalFooterChipsRow(
                    modifier = Modifier,
                    model = model,
                    scheduleModel = scheduleModel,
                    passengerModel = passengerModel,
                    scheduleText = scheduleModel.text,
                    context = context,
                    onClick = onClick,
                    weighted = false,
                    overflow = TextOverflow.Clip,
                )
            }.first().measure(Constraints()).width > availableWidth

        // Measured with the real constraints and weighted = true. If even the compact row is too
        // wide, the payment chip shrinks and its label is middle-ellipsized.
        val placeable =
            subcompose("content") {
                ProposalFooterChipsRow(
                    model = model,
                    scheduleModel = scheduleModel,
                    passengerModel = passengerModel,
                    scheduleText = if (requiresCompactLayout) scheduleModel.compactText else scheduleModel.text,
                    context = context,
                    onClick = onClick,
                    weighted = true,
                )
            }.first().measure(constraints)

        // Reports exactly the content's size and places it at the origin.
        layout(width = placeable.width, height = placeable.height) {
            placeable.place(0, 0)
        }
    }
}

/**
 * ENABLED when the ride is for now and SELECTED otherwise, so a chosen later time shows as
 * highlighted. The content description always uses scheduleModel.text, so TalkBack reads the full
 * text even while the chip shows compactText.
 */
@Composable
private fun ProposalScheduleChip(
    modifier: Modifier = Modifier,
    scheduleModel: ProposalSchedule,
    text: String,
    overflow: TextOverflow = TextOverflow.Ellipsis,
    context: Context,
) {
    PlexSelectableChip(
        modifier = modifier,
        text = text,
        overflow = overflow,
        iconRes = R.drawable.ic_proposal_schedule_chip_leading,
        state =
            if (scheduleModel.isScheduledForNow) {
                SelectableChipState.ENABLED
            } else {
                SelectableChipState.SELECTED
            },
        contentDescription =
            stringResource(
                R.string.talkback_time_and_date_chip,
                scheduleModel.text,
            ),
        onClick = { onProposalScheduleClick(context) },
    )
}

/**
 * Shows the passenger count as text. The unavailable-extra-passengers check comes first, so
 * DISABLED wins over isSelected. View, context and inspection mode are read here because the click
 * handler is not composable.
 */
@Composable
private fun PassengerChip(passenger: ProposalPassenger) {
    val view = LocalView.current
    val context = LocalContext.current
    val isInspection: Boolean = LocalInspectionMode.current
    val talkBackLabel = PassengerLabels.describeCount(context, passenger.passengerCount, true)
    val chipState =
        when {
            passenger.passengerActionState is ExtraPassengersUnavailableState -> SelectableChipState.DISABLED
            passenger.isSelected -> SelectableChipState.SELECTED
            else -> SelectableChipState.ENABLED
        }
    PlexSelectableChip(
        modifier = Modifier.wrapContentSize(),
        text = passenger.passengerCount.toString(),
        iconRes = R.drawable.ic_proposal_passanger_chip_leading,
        state = chipState,
        contentDescription = talkBackLabel,
        onClick = { onPassengerChipClick(isInspection, context, view) },
    )
}

/**
 * Returns at once in inspection mode, so previews never build a router. The keyboard is hidden
 * before the booking flow opens, and the flow's callback brings the proposal back.
 */
private fun onPassengerChipClick(
    isInspection: Boolean,
    context: Context,
    view: View,
) {
    if (isInspection) return

    val router = DrawerRouterProvider.createRouter(context.applicationContext)
    KeyboardUtils.hideKeyboard(context, view)
    router.showBookingFlow(BookingFlowEntrypoint.ProposalsFooter) {
        router.showProposal()
    }
}

/**
 * Clickable exactly when onClick is non-null; that choice sets the chip type and which TalkBack
 * string is used. A null label gives no content description and empty text. A missing type icon
 * falls back to the add-card icon.
 */
@Composable
fun PaymentChip(
    modifier: Modifier = Modifier,
    currentPaymentMethod: PaymentMethodUiModel,
    onClick: (() -> Unit)?,
    overflow: TextOverflow = TextOverflow.MiddleEllipsis,
) {
    val isClickable = onClick != null
    val label = currentPaymentMethod.label
    val talkBack =
        when {
            label == null -> null
            isClickable -> stringResource(R.string.talkback_payment_method_chip, label)
            else -> stringResource(R.string.talkback_payment_method_chip_disabled, label)
        }
    val text = currentPaymentMethod.label.takeIf { it != null }

    PaymentChipComposable.IconChip(
        modifier = modifier,
        type = if (isClickable) ChipType.ENABLED else ChipType.DISABLED,
        icon = currentPaymentMethod.typeIcon ?: IconData(R.drawable.ic_add_card_small),
        text = text.orEmpty(),
        overflow = overflow,
        onClick = onClick ?: {},
        contentDescription = talkBack,
    )
}

/**
 * Opens the variant booking flow from the proposals footer, with back returning to the proposal.
 * The SCHEDULE_CLICKED event is tracked after the routing call. Unlike the passenger chip, this
 * handler has no inspection-mode check.
 */
fun onProposalScheduleClick(context: Context) {
    DrawerRouterProvider.createRouter(context.applicationContext).run {
        showBookingFlowVariant(
            BookingFlowEntrypoint.ProposalsFooter,
            onBack = { showProposal() },
        )
    }
    UserEngagementTracking.trackEvent(ScheduleChipSearchEvent(AnalyticsEventType.SCHEDULE_CLICKED))
}
