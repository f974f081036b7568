/*
 * Builds a bottom drawer that lists ride proposals, sized to its content before it is shown.
 * WithScope wraps the drawer. It starts the screen in the view model, sends back presses to a
 * cancel dialog, shows a price-breakdown alert and collects proposal-expired events.
 * MeasureHeightBeforeRender first measures the list and footer slots, then caps the list so the
 * drawer fits in 60% of the screen, and gives that configuration to the content through a
 * composition local. Content draws the scrollable list, and Footer draws the payment, passenger,
 * button and timer row. Each composable resolves ProposalViewModel with viewModel(), so they share
 * one instance under the same ViewModelStoreOwner.
 */
package via.rider.features.proposal.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.rememberSwipeableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.DraggableDrawerDefaults
import com.pelvevan.design_system.atom.DraggableDrawerSettings
import com.pelvevan.design_system.atom.DraggableSignConfig
import com.pelvevan.design_system.atom.ExpandedType
import com.pelvevan.design_system.helpers.MeasureHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.features.authentication.domain.CredentialsProvider
import via.rider.features.common.drawer.DrawerConfiguration
import via.rider.features.common.drawer.DrawerLocals
import via.rider.features.common.drawer.DrawerScreen
import via.rider.features.payment_methods.model.PaymentMethodUiModel
import via.rider.features.payment_methods.viewmodel.CurrentPaymentMethodViewModel
import via.rider.features.price_breakdown.PriceBreakdownAlert
import via.rider.features.price_breakdown.PriceBreakdownArgs
import via.rider.features.price_breakdown.analytics.ProposalExtraInfoClick
import via.rider.features.proposal.analytics.ProposalClickType
import via.rider.features.proposal.delegates.ProposalExpiredDialogDelegate
import via.rider.features.proposal.di.ProposalEntryPoint
import via.rider.features.proposal.model.ProposalButtonModel
import via.rider.features.proposal.model.ProposalCardUIModel
import via.rider.features.proposal.model.ProposalPassenger
import via.rider.features.proposal.model.ProposalRetryReason
import via.rider.features.proposal.model.ProposalSectionMap
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.util.coroutines.CollectDelegatesRunner
import via.rider.viewmodel.PrescheduleViewModel
import via.rider.viewmodel.ProposalViewModel

/**
 * A DrawerScreen.Base subclass that overrides the scope wrapper, the pre-render measuring step,
 * the body and the footer.
 */
class ProposalDrawerScreen : DrawerScreen.Base() {

    @Composable
    override fun WithScope(content: @Composable (MutableInteractionSource) -> Unit) {
        val vm: ProposalViewModel = viewModel()
        val rideVm: PrescheduleViewModel = viewModel()
        val scope = rememberCoroutineScope()
        val context = LocalContext.current
        val lifecycleOwner = LocalLifecycleOwner.current
        val entry = ProposalEntryPoint.getEntryPoint(context)

        // Keyed on the lifecycle owner, so onScreenStarted runs once for each owner rather than on
        // every recomposition, and runs again only if the owner changes.
        LaunchedEffect(lifecycleOwner) {
            vm.onScreenStarted()
        }

        content(rememberInteractionSource())

        // Back does not close the drawer directly; it asks for confirmation through the
        // cancel-proposal dialog.
        BackHandler { dismissDrawer(entry) }

        //Build price breakdown alert
        vm.priceBreakdownState.value?.let { pricePageArgs ->
            PriceBreakdownAlert(
                pricePageArgs
            ) { clearPriceBreakdown(vm) }
        }

        // Delegate collectors for effects are added here, at the Screen level, once per lifecycle owner (not on each
        // recomposition, which would show each expired proposal's dialog once more).
        LaunchedEffect(lifecycleOwner) {
            // The expired-dialog delegate gets the proposal view model, its expired-event stream
            // and the dialog controller. Its time-over callback goes to onProposalTimeout, and its
            // dismiss callback goes back to the view model.
            CollectDelegatesRunner(
                lifecycleOwner = lifecycleOwner,
                lifecycleScope = scope,
                delegates = listOf(
                    ProposalExpiredDialogDelegate(
                        proposalVm = vm,
                        expiredEvents = vm.proposalExpiredEvents,
                        dialogController = entry.getDialogController(),
                        onTimeOver = { onProposalTimeout(rideVm, vm) },
                        onDismiss = vm::onExpiredDialogDismissed
                    ),
                )
            ).start()
        }
    }

    /**
     * The name says dismiss, but it only shows the cancel-proposal dialog; the drawer stays until
     * that dialog's outcome acts on it.
     */
    private fun dismissDrawer(entry: ProposalEntryPoint) {
        entry.getDialogController().showCancelProposalDialog()
    }

    /**
     * Setting the state to null makes the let block in WithScope skip on the next recomposition,
     * which removes the PriceBreakdownAlert.
     */
    private fun clearPriceBreakdown(vm: ProposalViewModel) {
        vm.priceBreakdownState.value = null
    }

    /**
     * Measures the list and the footer first, then sizes the drawer so that both fit
     * within 60% of the screen height, and reports the resulting height in pixels.
     */
    @Composable
    override fun MeasureHeightBeforeRender(
        onHeightCallback: (Int) -> Unit, content: @Composable () -> Unit
    ) {
        val vm: ProposalViewModel = viewModel()
        val currentMethodVm: CurrentPaymentMethodViewModel = viewModel()
        val proposalsState = vm.proposalSections.collectAsState()
        // Read directly here, as Footer also does.
        val methodUi = vm.paymentStateModel
        val rideState = vm.passengerState.collectAsState()
        // The initial value is null, so the first compositions measure and draw with no payment
        // method until the flow emits.
        val methodState = currentMethodVm.currentPaymentMethod.collectAsState(initial = null)
        val localScope = rememberCoroutineScope()

        val density = LocalDensity.current
        // 60% of the screen height in dp; on an 800dp-tall screen this is 480dp.
        val maxHeight = LocalConfiguration.current.screenHeightDp.dp * 0.6f
        val draggableSignConfig = DraggableSignConfig(
            draggableWidth = AppTheme.dimensions.draggableWidth,
            draggableOffsetY = AppTheme.dimensions.draggableOffsetY,
            draggableHeight = 5.dp
        )

        // Stays null until MeasureHelper reports sizes. It is remembered so the map survives
        // recomposition, and writing it triggers the recomposition that builds the drawer.
        val measuredSizes = remember { mutableStateOf<Map<String, IntSize>?>(null) }
        // Slots measured before the drawer is rendered
        MeasureHelper.Measure(
            modifier = Modifier.fillMaxHeight(),
            slots = ProposalDrawerMeasureUtil.buildDrawerSlots(
                proposalsState = readPaymentState(proposalsState),
                paymentMethod = readPaymentMethod(methodState),
                methodUi = methodUi,
                rideState = readPriceState(rideState),
                vm = vm
            ),
            onMeasured = { measured -> measuredSizes.value = measured }
        )
        // The sizes arrive outside composition; the drawer is composed with them once they are in.
        measuredSizes.value?.let { measured ->
            measureListAndFooter(
                density = density,
                maxHeight = maxHeight,
                draggableSignConfig = draggableSignConfig,
                onHeightCallback = onHeightCallback,
                coroutineScope = localScope,
                content = content,
                measured = measured
            )
        }
    }

    /**
     * Turns the measured "list" and "footer" pixel heights into a drawer height. Suppose density
     * is 2, the list is 900px (450dp), the footer is 240px (120dp), maxHeight is 480dp and the
     * draggable sign totals 20dp. The list is then capped at min(450, 480−120−20) = 340dp, and the
     * total is 120+340+20 = 480dp, reported as 960px. A 200px list gives min(100, 340) = 100dp and
     * a total of 240dp.
     */
    @Composable
    private fun measureListAndFooter(
        density: Density,
        maxHeight: Dp,
        draggableSignConfig: DraggableSignConfig,
        onHeightCallback: (Int) -> Unit,
        coroutineScope: CoroutineScope,
        content: @Composable () -> Unit,
        measured: Map<String, IntSize>
    ) {
        // A slot missing from the map counts as zero height.
        val listRaw = measured["list"]?.height ?: 0
        val footerRaw = measured["footer"]?.height ?: 0
        // Only the float value of each Dp is kept, so the capping arithmetic below works on plain
        // floats in dp units.
        val listH = with(density) { listRaw.toDp() }.value
        val footerHeight = with(density) { footerRaw.toDp() }.value

        val listExpectedHeight = minOf(listH, maxHeight.value - footerHeight - draggableSignConfig.totalHeight().value)
        val total = (footerHeight + listExpectedHeight + draggableSignConfig.totalHeight().value).dp

        // The callback runs during composition, each time this function recomposes with the sizes.
        onHeightCallback(
            with(density) {total.toPx()}.toInt()
        )

        // Drawer state and expand/collapse toggle.
        val customSwipeableState =
            rememberSwipeableState<ExpandedType>(initialValue = ExpandedType.Collapsed)
        // The swipeable state starts Collapsed, which matches startWithCollapsedState = true in
        // the settings below.
        val expandableDrawerConfiguration =
            DraggableDrawerDefaults.expandableConfiguration()

        // Remembered on the scope and swipe state, so the same lambda survives recomposition.
        // animateTo is a suspend call, so the toggle runs in a launched coroutine.
        val onTap: () -> Unit = remember(coroutineScope, customSwipeableState) {
            {
                coroutineScope.launch {
                    // The target is chosen from currentValue: a collapsed drawer expands, and any
                    // other value collapses.
                    if (customSwipeableState.currentValue == ExpandedType.Collapsed) {
                        customSwipeableState.animateTo(ExpandedType.Expanded)
                    } else {
                        customSwipeableState.animateTo(ExpandedType.Collapsed)
                    }
                }
            }
        }

        // The capped list height serves both as the extra visible height of the draggable drawer
        // and, below, as the drawer's height.
        val drawerSettings = DraggableDrawerSettings(
            additionalVisibilityHeight = listExpectedHeight.dp,
            startWithCollapsedState = true,
            expandableConfiguration = expandableDrawerConfiguration,
            onTap = onTap,
            draggableSignConfig = draggableSignConfig
        )
        val withActualColor = AppTheme.colors.drawerBackground
        // takesAllHeight is false, so the drawer uses the computed height instead of filling the
        // screen.
        val drawerConfig = DrawerConfiguration(
            takesAllHeight = false,
            height = listExpectedHeight.dp,
            draggableDrawerSettings = drawerSettings,
            drawerColor = withActualColor,
            swipeableState = customSwipeableState,
        )

        // Content composed inside this block reads drawerConfig through
        // DrawerLocals.LocalDrawerConfiguration.
        CompositionLocalProvider(DrawerLocals.LocalDrawerConfiguration provides drawerConfig) {
            renderDrawerContent(content)
        }
    }

    /**
     * Only invokes the content, inside the configuration provider set up by the caller.
     */
    @Composable
    private fun renderDrawerContent(content: @Composable () -> Unit) {
        content()
    }

    /**
     * Called by the expired-dialog delegate's onTimeOver. It records PROPOSAL_TIMEOUT as the retry
     * reason on the ride view model, then asks the proposal view model to retry.
     */
    private fun onProposalTimeout(rideVm: PrescheduleViewModel, proposalVm: ProposalViewModel) {
        rideVm.setRetryReason(ProposalRetryReason.PROPOSAL_TIMEOUT)
        proposalVm.retryProposals()
    }

    /**
     * Draws the proposals list. isExpired comes from the list timer, which is a separate flow from
     * the footer timer.
     */
    @Composable
    override fun Content(
        onHeightCallback: (Int) -> Unit,
        onCoordinatesReady: (LayoutCoordinates) -> Unit,
        interactionSource: MutableInteractionSource
    ) {
        val vm: ProposalViewModel = viewModel()
        val proposalsState = vm.proposalSections.collectAsState()
        val timerState = vm.proposalsTimer.collectAsState()

        // measureListAndFooter caps the list's height, so a longer list scrolls within it rather than being squeezed
        // (a squeezed card lays out no header: its "Pickup at" line and price get no size).
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            // onShowPriceBreakdown writes priceBreakdownState, which WithScope reads to show
            // PriceBreakdownAlert. Taps and section changes go straight to the view model.
            ProposalsList(
                proposalsState = readProposalState(proposalsState),
                proposalIdEvents = vm.proposalIdEvents,
                isExpired = timerState.value.isExpired,
                onProposalClick = { proposal ->  vm.onProposalTap(proposal) },
                onShowPriceBreakdown = { proposal ->
                    vm.priceBreakdownState.value = buildPriceBreakdown(getRiderId(), proposal)
                },
                onSectionsChanged = vm::onSectionsChanged
            )
        }

    }

    /**
     * A null proposal id becomes 0L. The analytics event is tracked with the rider id as given,
     * which may be null.
     */
    private fun buildPriceBreakdown(riderId: String?, proposal: ProposalCardUIModel): PriceBreakdownArgs {
        val priceBreakdown = PriceBreakdownArgs(proposal.proposalId.proposalId ?: 0L, proposal.rideSupplier)

        //track event
        AnalyticsEntryPoint.get().analyticsTracker().track(
            ProposalExtraInfoClick(
                riderId,
                priceBreakdown.proposalId,
                priceBreakdown.rideSupplier
            )
        )

        return priceBreakdown
    }

    /**
     * Reads the rider id from the current credentials on each call, so nothing is cached here.
     */
    fun getRiderId(): String? {
        return CredentialsProvider.getCredentials().riderId
    }

    /**
     * Unlike the list, the footer takes its timer from footerTimer and its button model from
     * buttonState.
     */
    @Composable
    override fun Footer() {
        val vm: ProposalViewModel = viewModel()
        val currentMethodVm: CurrentPaymentMethodViewModel = viewModel()
        // Read on each composition, so the footer shows the current value.
        val methodUi = vm.paymentStateModel

        val rideState = vm.passengerState.collectAsState()
        val proposalsState = vm.buttonState.collectAsState()
        val methodState = currentMethodVm.currentPaymentMethod.collectAsState(initial = null)
        val timerState = vm.footerTimer.collectAsState()
        val selectedRideForRouteState = vm.selectedProposal.collectAsState()
        // This is a State whose value readBoolean unwraps during composition, so changes to it
        // recompose the footer.
        val hasPendingProposal = vm.hasPendingProposal

        // The book button is enabled only with a pending proposal and while not loading.
        // timerDuration turns a null remainingMillis into 0, then divides by 1000 to whole seconds
        // (12,345 becomes 12). The book and show-route actions pass the selected proposal, which
        // may be null.
        ProposalFooter(
            model = readPaymentMethod(methodState),
            proposalPassengerModel = readTripState(rideState),
            proposalScheduleModel = methodUi,
            buttonModel = readRideState(proposalsState),
            onButtonClick = { openPaymentMethods(currentMethodVm) },
            onDisabledClick = { onShowRouteClicked(vm,selectedRideForRouteState) },
            onBookClick = { vm.onProposalAction(ProposalClickType.BOOK_BUTTON_CLICK, readProposal(selectedRideForRouteState)) },
            enabled = readBoolean(hasPendingProposal) && !vm.isLoadingState.value,
            timerDuration = (timerState.value.remainingMillis ?: 0) / 1000,
            progress = timerState.value.progress
        )

    }

    /**
     * Called inside click lambdas, so it reads the selection at click time, not at composition
     * time.
     */
    private fun readProposal(selectedRideForRouteState: State<ProposalCardUIModel?>) :ProposalCardUIModel?{
        return selectedRideForRouteState.value
    }

    private fun readBoolean(hasPendingProposal: State<Boolean>) :Boolean{
        return hasPendingProposal.value
    }

    /**
     * Fires the show-route action with the selected proposal; the footer wires it to its
     * disabled-click callback.
     */
    private fun onShowRouteClicked(
        vm: ProposalViewModel,
        selectedRideForRouteState: State<ProposalCardUIModel?>
    ) {
        vm.onProposalAction(ProposalClickType.SHOW_ROUTE_BUTTON_CLICK,readProposal(selectedRideForRouteState))
    }

    /**
     * Unwraps the button State; the footer passes the result as buttonModel.
     */
    private fun readRideState(proposalsState: State<ProposalButtonModel>) :ProposalButtonModel{
        return proposalsState.value
    }

    private fun readTripState(rideState: State<ProposalPassenger>) :ProposalPassenger{
        return rideState.value
    }

    /**
     * readProposalState and readPaymentState have the same body; both unwrap the proposal sections
     * State.
     */
    private fun readProposalState(proposalsState: State<ProposalSectionMap>) :ProposalSectionMap{
        return proposalsState.value
    }

    private fun readPaymentState(proposalsState: State<ProposalSectionMap>) :ProposalSectionMap{
        return proposalsState.value;
    }

    private fun readPriceState(rideState: State<ProposalPassenger>) : ProposalPassenger{
        return rideState.value
    }

    /**
     * Returns null until the payment-method flow has emitted.
     */
    private fun readPaymentMethod(methodState: State<PaymentMethodUiModel?>) :PaymentMethodUiModel?{
        return methodState.value
    }

    /**
     * Opens payment methods with Proposal as the access screen.
     */
    private fun openPaymentMethods(currentMethodVm: CurrentPaymentMethodViewModel) {
        currentMethodVm.openPaymentMethods(AccessFromScreenEnum.Proposal)
    }

    companion object
}
