/*
 * Shows a modal bottom sheet where the rider picks a sub-service from in-zone and out-of-zone
 * lists, driven by the activity-scoped SubServicesViewModel. Content collects the drawer state
 * flow, passes each non-null state to the ViewModel together with the cancellable flag, and
 * renders the sheet only while that state is non-null. The sheet body collects the selected
 * sub-service and builds a fixed header above a scrolling column of up to two sections. Each cell
 * reports a tap through onSubServiceSelected, and the dialog then dismisses itself after a short
 * pause. Outside tap, back press and the close button each report a close trigger to the
 * ViewModel, and isCancellable decides whether those paths dismiss the sheet, whether it can be
 * dragged and whether a close button appears.
 */
package via.rider.features.subservices

import android.content.Context

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.hilt.navigation.compose.hiltViewModel

import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.roundedBorder
import com.pelvevan.design_system.atom.SelectionRadioButton
import com.pelvevan.design_system.molecule.PlexCell

import hinwech.neumunster.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import via.rider.features.common.ui.BackInterceptor
import via.rider.features.common.ui.CircleCloseButton
import via.rider.features.dialog.BaseDialog2
import via.rider.features.dialog.ModalBottomSheetDialog
import via.rider.features.subservices.analytics.SubServiceListDrawerClose
import via.rider.features.subservices.models.SubServiceModel
import via.rider.util.ViewIdUtil
import via.rider.util.findFragmentActivity

/**
 * A modal bottom sheet dialog for selecting a SubService.
 *
 * This dialog observes [SubServicesDrawerState] from the Activity-level [SubServicesViewModel] to
 * display the appropriate SubService selection UI to the user. It acts as a container
 * for the SubService selection UI.
 *
 * Features:
 * - Displays the SubService selection UI.
 * - Supports closing the drawer on outside tap or the close button.
 * - Supports back button interception for closing the drawer.
 */
class SubServiceSelectionDrawerDialog(
    context: Context,
    private val isCancellable: Boolean
) : BaseDialog2(context, null) {

    override val dialogTag: String
        get() = "CancellationReasonSelectionDialog"

    @Composable
    override fun Content() {
        // The composition is disposed when this view detaches from its window, so the collectors
        // and effects below stop with the dialog.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)

        // Passing the activity as the owner makes the sheet share the activity's ViewModel
        // instance; this cast requires the dialog's context to be a FragmentActivity itself.
        val subservicesViewModel: SubServicesViewModel = hiltViewModel(context as FragmentActivity)

        // Every new value of the drawer flow recomposes Content, which re-reads it here.
        val drawerStateFlow = subservicesViewModel.subServicesDrawer.collectAsState()
        val drawerState = drawerStateFlow.value

        // Keyed on the state, so the effect restarts each time the drawer state changes by
        // equality; it reads the flow's current value when it runs, and a null state is never
        // forwarded.
        LaunchedEffect(drawerState) {
            val currentState = drawerStateFlow.value
            if (currentState != null) {
                subservicesViewModel.onSubServicesDrawerStateChanged(currentState, isCancellable)
            }
        }

        // While the state is null nothing is drawn, so the dialog stays attached but shows no
        // sheet until the ViewModel publishes a drawer state.
        if (drawerState != null) {
            ModalBottomSheetDialog(
                dismiss = {
                    // A sheet that is not cancellable stays open on an outside tap.
                    if (isCancellable) {
                        // The close is reported before dismissing, so the analytics event is sent
                        // even if no activity is found below.
                        subservicesViewModel.onSubServiceListDrawerClosed(
                            trigger = SubServiceListDrawerClose.Trigger.OutsideTap
                        )
                        // If no FragmentActivity can be found from the context, the sheet is not
                        // dismissed.
                        context.findFragmentActivity()?.let { dismiss(it) }
                    }
                },
                isVisible = true,
                // Opened whole: a sheet the rider cannot drag never leaves half height, which cut
                // the list off on a short screen.
                skipPartiallyExpanded = true,
                draggableEnabled = isCancellable,
                content = { SubServiceSelectionDrawerContent(drawerState = drawerState) },
                containerColor = PlexTheme.colors.containerBackground,
                scrimColor = if (isCancellable) Color.Transparent else Color.Unspecified,
            )
        }
    }

    /**
     * Delegates unchanged to the base dialog; the outside-tap, back, close-button and selection
     * paths all end here with the host activity.
     */
    override fun dismiss(activity: FragmentActivity) {
        super.dismiss(activity)
    }

    /**
     * Composable for the actual SubService selection drawer content.
     *
     * This view presents two sections:
     * - In-Zone SubServices
     * - Out-of-Zone SubServices
     *
     * It includes a header, the descriptions for each SubService, and a close button.
     * The SubService selection logic is managed by the [SubServicesViewModel],
     * and the view updates based on the [SubServicesDrawerState].
     *
     * @param drawerState The current state of the SubService drawer, containing the list of available SubServices.
     *
     */
    @Composable
    private fun SubServiceSelectionDrawerContent(drawerState: SubServicesDrawerState) {
        // This context comes from the sheet's composition, so the activity has to be looked up
        // through it rather than cast directly.
        val context = LocalContext.current

        // This ViewModel is hosted at the Activity level rather than at the Dialog/Compose level
        // (the sheet's own window wraps the activity's context)
        val viewModel: SubServicesViewModel = hiltViewModel(context.findFragmentActivity() as FragmentActivity)

        // Starts at null, so no row shows as selected until the selection flow emits its first
        // value.
        val selectedSubServiceState: State<SubServiceModel?> =
            viewModel.selectedSubService.collectAsState(null)

        // Reports the close with the back-button trigger, then dismisses a cancellable sheet, like
        // the outside-tap and close-button paths.
        fun onCloseTap() {
            // The back trigger is reported even when the sheet is not cancellable; only the
            // dismiss below depends on the flag, so a back press on a non-cancellable sheet leaves
            // it open.
            viewModel.onSubServiceListDrawerClosed(
                trigger = SubServiceListDrawerClose.Trigger.BackButtonTap
            )
            if (isCancellable) context.findFragmentActivity()?.let { dismiss(it) }
        }

        // Hands onCloseTap to the back interceptor as the back-press handler for as long as this
        // content is composed.
        BackInterceptor(::onCloseTap)

        // Only the inner column scrolls, so the header stays in place while a long option list
        // moves beneath it.
        Column(
            modifier = Modifier.fillMaxWidth()
                .padding(top = PlexTheme.dimensions.headerTopPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            /*
                Header
            */
            Header(context, viewModel)

            /*
                building sections
            */
            val inZoneSubServices: List<SubServiceModel> = drawerState.inZoneSubServices
            // A section whose list is empty is skipped entirely, title included; a section whose
            // title resource id is null shows its cells without a title.
            val outOfZoneSubServices: List<SubServiceModel> = drawerState.outOfZoneSubServices

            /*
                Bulk Options
            */
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(vertical = PlexTheme.dimensions.contentPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                /*
                    In-Zone Options
                */
                inZoneSubServices
                    .takeIf { it.isNotEmpty() }
                    ?.let {
                        // Both sections get the same selected model, so a single selection is
                        // highlighted in whichever list holds it; isInZone tells the ViewModel
                        // which list the tap came from.
                        SubServicesSection(
                            title = drawerState.inZoneTitleResId?.let { resId -> stringResource(resId) },
                            subServices = it,
                            selectedSubService = selectedSubServiceState.value,
                            viewModel = viewModel,
                            context = context,
                            isInZone = true
                        )
                    }

                /*
                    Out-of-Zone Options
                */
                outOfZoneSubServices
                    .takeIf { it.isNotEmpty() }
                    ?.let {
                        SubServicesSection(
                            title = drawerState.outOfZoneTitleResId?.let { resId -> stringResource(resId) },
                            subServices = it,
                            selectedSubService = selectedSubServiceState.value,
                            viewModel = viewModel,
                            context = context,
                            isInZone = false
                        )
                    }
            }
        }
    }

    /**
     * Draws the title and subtitle in a column that takes the remaining width, with the close
     * button at the trailing edge when the sheet is cancellable.
     */
    @Composable
    private fun Header(context: Context, viewModel: SubServicesViewModel) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.subserviceSelectorDrawerTitle),
                    style = PlexTheme.typography.headerTitle.copy(color = PlexTheme.colors.textPrimary),
                    modifier = Modifier.padding(horizontal = PlexTheme.dimensions.contentPadding)
                        .testTag(ViewIdUtil.addPrefix("subserviceHeaderTitle"))
                        .semantics {
                            // An assertive live region makes screen readers announce the title as
                            // soon as the sheet appears, and heading lets them jump to it.
                            liveRegion = LiveRegionMode.Assertive
                            heading()
                        }
                )
                // Empty box used as a fixed vertical gap between title and subtitle.
                Box(modifier = Modifier.height(PlexTheme.dimensions.textSpacing))
                Text(
                    text = stringResource(R.string.subserviceSelectorDrawerSubtitle),
                    style = PlexTheme.typography.bodySecondary.copy(color = PlexTheme.colors.textSecondary),
                    modifier = Modifier.padding(horizontal = PlexTheme.dimensions.contentPadding)
                )
            }

            // A non-cancellable sheet has no close button at all; this path reports CloseBtnTap
            // and then dismisses, and does nothing if no activity is found.
            if (isCancellable) {
                CircleCloseButton(
                    modifier = Modifier.padding(
                        horizontal = 12.dp,
                        vertical = 6.dp,
                    ),
                    onClick = {
                        viewModel.onSubServiceListDrawerClosed(
                            trigger = SubServiceListDrawerClose.Trigger.CloseBtnTap
                        )
                        context.findFragmentActivity()?.let { dismiss(it) }
                    }
                )
            }
        }
    }

    /**
     * Draws an optional section title followed by one bordered cell per sub-service; callers pass
     * only non-empty lists, so last() below cannot throw.
     */
    @Composable
    private fun SubServicesSection(
        title: String? = null,
        subServices: List<SubServiceModel>,
        selectedSubService: SubServiceModel?,
        viewModel: SubServicesViewModel,
        context: Context,
        isInZone: Boolean
    ) {
        // A null title leaves the section starting directly with its first cell.
        title?.apply {
            Text(
                text = this,
                modifier = Modifier.padding(PlexTheme.dimensions.contentPadding),
                style = PlexTheme.typography.sectionTitle.copy(color = PlexTheme.colors.textPrimary)
            )
        }

        // Last is found by equality, so for [A, B, C] only C gets the 2.dp bottom gap and A and B
        // get itemSpacing; an earlier element equal to the last one would get 2.dp too.
        subServices.forEach { subService: SubServiceModel ->
            val isLast = subServices.last() == subService
            Box(
                modifier = Modifier.padding(horizontal = PlexTheme.dimensions.contentPadding)
                    .padding(
                        bottom = if (isLast) {
                            2.dp
                        } else {
                            PlexTheme.dimensions.itemSpacing
                        }
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // Selection is matched by model equality, not identity, so an equal model from a
                // fresh state still shows as selected.
                SubServiceCell(
                    subService = subService,
                    isSelected = selectedSubService == subService,
                    onSelect = {
                        viewModel.onSubServiceSelected(
                            it,
                            isInZone
                        )
                        // Close the drawer shortly after the selection
                        CoroutineScope(Dispatchers.Main).launch {
                            // The 500 ms pause lets the rider see the radio button change before
                            // the sheet closes; the scope is created per tap and is not tied to
                            // the composition.
                            delay(500)
                            // Qualified because inside launch this refers to the coroutine scope,
                            // not the dialog.
                            this@SubServiceSelectionDrawerDialog.dismiss(
                                context.findFragmentActivity()!!
                            )
                        }
                    }
                )
            }
        }
    }

    /**
     * Composable for displaying a single SubService option.
     *
     * This represents an option that the user can select.
     *
     * @param subService The data model for the SubService to display.
     * @param isSelected if the subservice is current selected by rider
     * @param onSelect The callback to invoke when this SubService is selected.
     */
    @Composable
    private fun SubServiceCell(
        subService: SubServiceModel,
        isSelected: Boolean,
        onSelect: (SubServiceModel) -> Unit
    ) {
        // The whole cell acts as one radio button: merging semantics makes screen readers read
        // title, subtitle and selected state together, and tapping anywhere on it selects the
        // sub-service.
        PlexCell(
            modifier = Modifier.roundedBorder(
                PlexTheme.colors.border,
                PlexTheme.dimensions.contentPadding,
                1.dp
            ).semantics(true) {
                // Exposes the current selection so accessibility services can announce selected or
                // not selected for the row.
                selected = isSelected
                role = Role.RadioButton
            }.testTag(ViewIdUtil.addPrefix("subserviceRow_${subService.id}")),
            backgroundColor = PlexTheme.colors.cellBackground,
            shape = RoundedCornerShape(PlexTheme.dimensions.contentPadding),
            contentPadding = PaddingValues(
                top = PlexTheme.dimensions.cellPadding,
                bottom = PlexTheme.dimensions.cellPadding
            ),
            leadingPadding = PaddingValues(start = PlexTheme.dimensions.cellPadding),
            border = BorderStroke(1.dp, PlexTheme.colors.border),
            onClick = { onSelect(subService) },
            leading = {
                Box(
                    modifier = Modifier.size(PlexTheme.dimensions.iconSize)
                        .clip(RoundedCornerShape(PlexTheme.dimensions.itemSpacing))
                        .background(PlexTheme.colors.containerBackground),
                    contentAlignment = Alignment.Center
                ) {
                    // The icon is drawn inside a fixed-size rounded box filled with the container
                    // background, so icons of any shape line up across rows.
                    SubServiceIcon(model = subService)
                }
            },
            trailing = {
                SelectionRadioButton(
                    isSelected,
                    onCheckedChange = { _ -> onSelect(subService) },
                    modifier = Modifier.padding(horizontal = 8.dp)
                        .semantics {
                            // Hidden from accessibility because the merged cell already reports
                            // the selection; a tap on the radio still calls onSelect, so it
                            // behaves the same as tapping the cell.
                            invisibleToUser()
                        },
                )
            },
            title = {
                Text(
                    text = subService.title,
                    modifier = Modifier.padding(
                        horizontal = PlexTheme.dimensions.itemSpacing,
                        vertical = PlexTheme.dimensions.textSpacing
                    ),
                    style = PlexTheme.typography.cellTitle.copy(color = PlexTheme.colors.textPrimary),
                )
            },
            subtitle = {
                val currentDescription = subService.description.ifEmpty {
                    // An empty description becomes null, so no subtitle text or padding is drawn
                    // and the cell shrinks to its title.
                    null
                }
                currentDescription?.apply {
                    Text(
                        text = this,
                        modifier = Modifier.padding(
                            start = PlexTheme.dimensions.itemSpacing,
                            top = PlexTheme.dimensions.descriptionTopPadding,
                            end = PlexTheme.dimensions.itemSpacing,
                            bottom = PlexTheme.dimensions.textSpacing
                        ),
                        style = PlexTheme.typography.bodySecondary.copy(color = PlexTheme.colors.textSecondary),
                    )
                }
            },
        )
    }
}
