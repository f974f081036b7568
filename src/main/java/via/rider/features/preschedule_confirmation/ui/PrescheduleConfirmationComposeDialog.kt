/*
 * Shows a bottom-sheet confirmation for a prescheduled ride as a Compose dialog built on
 * BaseDialog. Content stacks an icon, a title and an info card, which holds either a free-text
 * message or rows for date, pickup time and location. Below the card come up to two buttons: the
 * first books a return trip or opens trip details, and the second always runs
 * onSecondaryButtonClick and closes the dialog. When isAutoDismissActive is true, a timer started
 * on first composition calls onAutoDismiss and closes the dialog after AUTO_DISMISS_DELAY. Every
 * close goes through the fragment activity found from the dialog's context.
 */
package via.rider.features.preschedule_confirmation.ui

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.PlexCard
import com.pelvevan.design_system.atom.PlexCtaButton
import com.pelvevan.design_system.atom.PlexIcon
import hinwech.neumunster.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import via.rider.features.common.drawer.DrawerScreen
import via.rider.features.common.drawer.di.DrawerRouterProvider
import via.rider.features.common.ui.DisclaimerLabel
import via.rider.features.dialog.BaseDialog
import via.rider.features.dialog.ModalBottomSheetDialog
import via.rider.features.extra_passengers.di.module.ProposalFlowHelperEntryPoint
import via.rider.infra.R as InfraR
import via.rider.util.findFragmentActivity

class PrescheduleConfirmationComposeDialog @JvmOverloads constructor(
    context: Context,
    private val title: String? = null,
    private val proposalType: String?,
    private val proposalUUID: String?,
    private val passengersCount: Int?,
    private val canShowTripDetails: Boolean,
    private val message: String?,
    private val pickupStartMillis: Long?,
    private val pickupEndMillis: Long?,
    private val pickupLocation: String?,
    private val isBookReturn: Boolean,
    private val bookReturnButtonText: String?,
    private val confirmtionButtonText: String,
    private val showRecurringIntermodalDisclaimer: Boolean,
    private val dateTimeFormatters: DateTimeFormatters2,
    private val isAutoDismissActive: Boolean,
    private val onPrimaryButtonClick: () -> Unit,
    private val onSecondaryButtonClick: () -> Unit,
    private val handleTripDetailsClick: () -> Boolean = { false },
    private val onAutoDismiss: () -> Unit = { },
) : BaseDialog(context, null) {

    // A fixed string, so every instance of this dialog reports the same tag.
    override val dialogTag: String
        get() = "dialog tag"

    val background: DrawerScreen.Modal.Background
        get() = DrawerScreen.Modal.Background.SECONDARY

    // Only the top corners are rounded, by 20 dp each; the bottom corners stay square.
    val shape: RoundedCornerShape
        get() = RoundedCornerShape(
            topStart = 20.dp,
            topEnd = 20.dp,
        )

    // The parameters shadow the fields of the same names. The function renders at most one button:
    // a return-booking button, a trip-details button, or nothing when neither condition holds.
    @Composable
    private fun PrimaryButton(
        proposalUUID: String?,
        proposalType: String?,
        canShowTripDetails: Boolean
    ) {
        // Both conditions are needed. For example, isBookReturn true with bookReturnButtonText ""
        // skips this branch and falls through to the trip-details check.
        if (isBookReturn && !bookReturnButtonText.isNullOrEmpty()) {
            PlexCtaButton(
                text = bookReturnButtonText,
                colors = CtaButtonDefaults.secondaryButtonColors(),
                onClick = {
                    onPrimaryButtonClick()
                    findFragmentActivity(context)?.let { dismiss(it) }
                }
            )
        } else if (canShowTripDetails) {
            // LocalContext must be read here during composition, because it cannot be read inside
            // the onClick lambda. This local shadows the dialog's own context.
            val context = LocalContext.current
            // The scope belongs to this composition, so a pending trip-details launch is cancelled
            // if the button leaves the composition before the delay ends.
            val coroutineScope = rememberCoroutineScope()
            // On click, the proposal flow is always reset first. If handleTripDetailsClick returns
            // true, the caller has handled the click and the dialog closes. If it returns false
            // and proposalUUID is non-null, trip details open after the delay and the dialog stays
            // open. If it returns false and proposalUUID is null, nothing more happens.
            PlexCtaButton(
                text = stringResource(R.string.preschedule_confirmation_view_trip_details),
                colors = CtaButtonDefaults.primaryButtonColors(),
                onClick = {
                    val entryPoint = ProposalFlowHelperEntryPoint.repositoryFor(context.applicationContext)
                    entryPoint.resetFlow()
                    if (handleTripDetailsClick()) {
                        // If no fragment activity is found from the context, the let block is
                        // skipped and the dialog stays open.
                        findFragmentActivity(context)?.let { dismiss(it) }
                    } else if (proposalUUID != null) {
                        coroutineScope.launch {
                            // This waits OPEN_TRIP_DETAILS_DELAY, 1,000 ms, before asking the
                            // drawer router to show trip details.
                            delay(OPEN_TRIP_DETAILS_DELAY)
                            // The two positional nulls fill the third and fourth arguments of
                            // showTripDetails. passengersCount is passed as is, so it may be null.
                            DrawerRouterProvider
                                .get(context)
                                .showTripDetails(
                                    proposalUUID,
                                    proposalType,
                                    null,
                                    null,
                                    onClosed = {},
                                    showFooter = true,
                                    passengersCount = passengersCount,
                                )
                        } }
                }
            )
        }
    }

    @Composable
    private fun InfoItem(
        @DrawableRes icon: Int,
        title: String,
        value: String,
    ) {
        // Lays out one row: a 15 dp-wide icon with regular padding, then a column with the
        // secondary-colored label above the primary-colored value.
        Row(verticalAlignment = Alignment.CenterVertically) {
            PlexIcon(
                resId = icon,
                modifier = Modifier
                    .padding(AppTheme.PlexTheme.spacing.regular)
                    .width(15.dp),
            )
            Column(
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = title,
                    style = AppTheme.PlexTheme.typography.label,
                    color = AppTheme.PlexTheme.colors.textSecondary,
                )
                Text(
                    text = value,
                    style = AppTheme.PlexTheme.typography.value,
                    color = AppTheme.PlexTheme.colors.textPrimary,
                )
            }
        }
    }

    @Composable
    private fun InfoCard() {
        // semantics(true) merges the card's children, so accessibility services read the card as
        // one element.
        PlexCard(
            modifier = Modifier
                .semantics(true) { }
                .padding(bottom = AppTheme.PlexTheme.spacing.regular)
        ) {
            // The resources are needed by formatDate, which takes them explicitly.
            @SuppressLint("LocalContextResourcesRead")
            val resources = LocalContext.current.resources
            Column(
                verticalArrangement = Arrangement.spacedBy(
                    AppTheme.PlexTheme.spacing.regular
                ),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.padding(AppTheme.PlexTheme.spacing.regular),
            ) {
                // A non-empty message replaces all three detail rows. The disclaimer below is
                // still shown either way.
                if (!message.isNullOrEmpty()) {
                    Text(
                        text = message, style = AppTheme.PlexTheme.typography.body,
                        color = AppTheme.PlexTheme.colors.textPrimary,
                        modifier = Modifier.padding(horizontal = AppTheme.PlexTheme.spacing.textHorizontal),
                    )
                } else {
                    // The date row and the time row both depend only on pickupStartMillis.
                    // pickupEndMillis may be null and is handed to formatPickupTime unchanged.
                    if (pickupStartMillis != null) {
                        InfoItem(
                            icon = R.drawable.ic_date,
                            title = stringResource(R.string.preschedule_confirmation_ride_date),
                            value = dateTimeFormatters.formatDate(
                                resources,
                                pickupStartMillis,
                            ),
                        )
                    }
                    if (pickupStartMillis != null) {
                        InfoItem(
                            icon = R.drawable.ic_time,
                            title = stringResource(R.string.preschedule_confirmation_pickup_time),
                            value = dateTimeFormatters.formatPickupTime(
                                pickupStartMillis,
                                pickupEndMillis,
                            ),
                        )
                    }
                    // A null or empty pickupLocation leaves out the location row.
                    if (!pickupLocation.isNullOrEmpty()) {
                        InfoItem(
                            icon = R.drawable.ic_navigation,
                            title = stringResource(R.string.preschedule_confirmation_pickup_location),
                            value = pickupLocation
                        )
                    }
                }

                // The disclaimer string gets the app name inserted as its format argument.
                if (showRecurringIntermodalDisclaimer) {
                    DisclaimerLabel(
                        disclaimerLabel = stringResource(
                            R.string.intermodalRecurringDisclaimerBookConfirmation,
                            stringResource(id = InfraR.string.app_name)
                        )
                    )
                }
            }
        }
    }

    @Composable
    private fun HandleAutoDismissIfNeeded() {
        // The key is a constructor value and never changes, so the effect runs once each time this
        // enters composition. If the dialog leaves composition before the delay ends, the
        // coroutine is cancelled and onAutoDismiss is never called.
        LaunchedEffect(isAutoDismissActive) {
            if (!isAutoDismissActive) return@LaunchedEffect

            // AUTO_DISMISS_DELAY is 30,000 ms, which is 30 seconds.
            delay(AUTO_DISMISS_DELAY)
            // onAutoDismiss runs before the dismiss attempt, so it is called even if dismissing
            // fails. runCatching swallows any exception thrown while finding the activity or
            // dismissing.
            onAutoDismiss()
            runCatching {
                findFragmentActivity(context)?.let { dismiss(it) }
            }
        }
    }

    @Composable
    override fun Content() {
        // This is placed before the sheet so the auto-dismiss timer starts with the first
        // composition of the content.
        HandleAutoDismissIfNeeded()
        // The dismiss callback is empty and isVisible is fixed at true, so the sheet cannot close
        // itself. It closes only through the buttons or the auto-dismiss timer.
        ModalBottomSheetDialog(
            dismiss = { },
            isVisible = true,
            content = {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .padding(
                            start = AppTheme.PlexTheme.spacing.regular,
                            top = AppTheme.PlexTheme.spacing.sheetTop,
                            end = AppTheme.PlexTheme.spacing.regular,
                        )
                ) {
                    PlexIcon(
                        resId = R.drawable.prescheduling_confirmation_icon,
                        modifier = Modifier
                            .padding(top = AppTheme.PlexTheme.spacing.iconTop)
                            .size(48.dp),
                        tint = AppTheme.PlexTheme.colors.icon,
                    )
                    // A null or blank title falls back to the default string resource. For
                    // example, "  " shows the default title.
                    Text(
                        text = title?.takeIf { it.isNotBlank() }
                            ?: stringResource(R.string.preschedule_confirmation_title),
                        style = AppTheme.PlexTheme.typography.title,
                        color = AppTheme.PlexTheme.colors.textPrimary,
                        modifier = Modifier.padding(vertical = AppTheme.PlexTheme.spacing.regular),
                    )
                    InfoCard()
                    PrimaryButton(
                        proposalUUID = proposalUUID,
                        proposalType = proposalType,
                        canShowTripDetails = canShowTripDetails,
                    )
                    // This condition mirrors the branches in PrimaryButton: secondary colors apply
                    // only when that button shows trip details. For example, isBookReturn true
                    // with text "Book return" gives primary colors here, paired with the
                    // secondary-colored return button. Changing one condition requires changing
                    // the other.
                    PlexCtaButton(
                        text = confirmtionButtonText,
                        colors = if ((!isBookReturn || bookReturnButtonText.isNullOrEmpty()) && canShowTripDetails) {
                            CtaButtonDefaults.secondaryButtonColors()
                        } else {
                            CtaButtonDefaults.primaryButtonColors()
                        },
                        modifier = Modifier.padding(vertical = AppTheme.PlexTheme.spacing.buttonVertical),
                        onClick = {
                            onSecondaryButtonClick()
                            findFragmentActivity(context)?.let { dismiss(it) }
                        }
                    )
                }
            },
            containerColor = AppTheme.PlexTheme.colors.sheetBackground,
            scrimColor = Color.Unspecified,
        )
    }

    companion object {
        /**
         * Both delays are in milliseconds, as expected by kotlinx.coroutines delay.
         */
        private const val AUTO_DISMISS_DELAY = 30_000L
        private const val OPEN_TRIP_DETAILS_DELAY = 1_000L
    }
}
