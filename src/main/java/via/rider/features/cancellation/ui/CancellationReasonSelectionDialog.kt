/*
 * Shows a bottom sheet where the rider picks why a ride is being cancelled. The dialog class loads
 * the reasons once per composition through CancellationReasonProvider and hands them to the public
 * composable, which forwards to a private one that builds the sheet. Tapping a row tracks an
 * analytics event, reports the reason and then asks for dismissal with the activity. The primary
 * button tracks a BACK event and calls onCancel. The class's dismissal clears its two callback
 * fields before running its extra action and the base dismissal, and an empty reason list makes
 * the dialog close itself.
 */
package via.rider.features.cancellation.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity

import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.PlexDivider
import com.pelvevan.design_system.atom.PlexRoundBox
import com.pelvevan.design_system.atom.PlexText
import com.pelvevan.design_system.molecule.PlexCell

import hinwech.neumunster.R

import java.lang.ref.WeakReference

import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.cancellation.CancellationAnalyticsEvent
import via.rider.analytics.logs.cancellation.CancellationAnalyticsType
import via.rider.features.cancellation.CancelReasonType
import via.rider.features.cancellation.CancellationReasonModel
import via.rider.features.cancellation.CancellationReasonProvider
import via.rider.features.dialog.BaseDialog2
import via.rider.features.dialog.BottomSheetDialog
import via.rider.features.dialog.models.DialogModel2
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint
import via.rider.util.findFragmentActivity
import via.rider.infra.logging.ViaLogger

/**
 * Builds the sheet: header title and message, one primary button, and the reason list inside a
 * padded rounded box.
 */
@Composable
private fun CancelRideReasonSelectionDialogComposable(
    reasons: List<CancellationReasonModel>,
    onSelected: ((CancellationReasonModel) -> Unit)?,
    onCancel: (() -> Unit)?,
    onDismiss: ((FragmentActivity) -> Unit)?,
) {
    // If the context does not resolve to a FragmentActivity, nothing is drawn, since both dismiss
    // paths need that activity as their argument.
    val activity = findFragmentActivity(LocalContext.current) ?: return
    val headerTitle = stringResource(R.string.cancel_ride_dialog_header)
    val headerDescription = stringResource(R.string.cancellation_reasons_selection_message)
    val okTitle = stringResource(R.string.keep_current_ride)
    // The event records how many reasons were offered and is tracked before onCancel runs. This
    // lambda never calls onDismiss itself.
    val onOkClicked = {
        UserEngagementTracking.trackEvent(
            CancellationAnalyticsEvent(
                numberOfReasons = reasons.size, cancellationOption = CancellationAnalyticsType.BACK.eventName
            )
        )
        onCancel?.invoke()
    }

    // The sheet's own dismiss passes the activity found above to onDismiss, if one was given.
    BottomSheetDialog(
        dialogModel = DialogModel2(
            title = headerTitle,
            message = headerDescription,
            primaryButtonText = okTitle,
            primaryButtonClick = { onOkClicked() },
            dialogTag = "ride_cancellation_reasons_dialog"
        ),
        dismiss = {
            onDismiss?.invoke(activity)
        },
        bodyContent = {
            PlexRoundBox(
                modifier = Modifier.padding(horizontal = AppTheme.PlexTheme.spacing.m),
            ) {
                // selectedIndex comes from indexOf, which returns the first equal element. With
                // three reasons, tapping the second logs index 1, while an element equal to an
                // earlier one logs the earlier index.
                CancellationReasonsColumn(
                    reasons = reasons,
                    onReasonSelected = { reason ->
                        UserEngagementTracking.trackEvent(
                            CancellationAnalyticsEvent(
                                numberOfReasons = reasons.size,
                                cancellationOption = CancellationAnalyticsType.CANCEL_AFTER_REASON_SELECTION.eventName,
                                reasonCode = reason.id,
                                selectedIndex = reasons.indexOf(reason),
                            ),
                        )
                        onSelected?.invoke(reason)
                    },
                    onDismiss = onDismiss,
                    activityReference = WeakReference(activity),
                )
            }
        },
        containerColor = AppTheme.PlexTheme.colors.headerBackground
    )
}

/**
 * The opt-in is needed for testTagsAsResourceId. Renders one clickable cell per reason and
 * separates the cells with dividers.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun CancellationReasonsColumn(
    reasons: List<CancellationReasonModel>,
    onReasonSelected: (CancellationReasonModel) -> Unit,
    onDismiss: ((FragmentActivity) -> Unit)?,
    activityReference: WeakReference<FragmentActivity>,
) {
    // Capped at 450dp, so a long list scrolls inside the sheet and a short one takes only the
    // height it needs.
    LazyColumn(
        modifier = Modifier.heightIn(min = 0.dp, max = 450.dp),
    ) {
        itemsIndexed(reasons) { index, reason ->
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                PlexCell(
                    modifier = Modifier
                        .semantics {
                            // Exposes test tags as resource ids so UI automation can find the
                            // rows.
                            testTagsAsResourceId = true
                        }
                        .clickable {
                            // The reason is reported first, and the dismiss callback runs only
                            // afterwards.
                            onReasonSelected(reason)
                            // The activity is held weakly so a pending click cannot leak it
                            activityReference.get()?.let { onDismiss?.invoke(it) }
                        }, contentPadding = PaddingValues(
                        horizontal = AppTheme.PlexTheme.spacing.m,
                        vertical = AppTheme.PlexTheme.spacing.s
                    ),
                    title = {
                        PlexText.bodyText(
                            text = reason.title, color = AppTheme.PlexTheme.colors.textPrimary
                        )
                    }
                )
                // Dividers go only between rows. For three reasons, indices 0 and 1 get one and
                // index 2 does not.
                if (index < reasons.size - 1) {
                    Box(
                        modifier = Modifier.padding(
                            horizontal = AppTheme.PlexTheme.spacing.m
                        ), contentAlignment = Alignment.TopStart
                    ) {
                        PlexDivider.Divider()
                    }
                }
            }
        }
    }
}

/**
 * Public entry point that passes its arguments unchanged to the private composable.
 */
@Composable
fun ShowCancelRideReasonSelectionDialog(
    reasons: List<CancellationReasonModel>,
    onSelected: ((CancellationReasonModel) -> Unit)?,
    onCancel: (() -> Unit)?,
    onDismiss: ((FragmentActivity) -> Unit)?,
) {
    CancelRideReasonSelectionDialogComposable(
        reasons = reasons,
        onSelected = onSelected,
        onCancel = onCancel,
        onDismiss = onDismiss,
    )
}

/**
 * Dialog that supplies the reason list to the composables. subServiceKey defaults to "default".
 * The two callbacks are vars so that onDismiss can null them.
 */
class CancellationReasonSelectionDialog(
    context: Context,
    private val subServiceKey: String = "default",
    private val cancelReasonType: CancelReasonType,
    private var onReasonSelected: ((CancellationReasonModel) -> Unit)?,
    private var onCancel: (() -> Unit)?,
    private val onDismissDialogActivityAction: (() -> Unit)?
) : BaseDialog2(context, null) {

    @Composable
    override fun Content() {
        // Disposes the composition when the dialog's view leaves the window.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        // A new provider is built on every recomposition, but only the first one is queried,
        // because remember below has no keys.
        val entryPoint = LocalRiderConfigurationRepositoryEntrypoint.get()
        val cancellationReasonProvider = CancellationReasonProvider(entryPoint)
        // The list is fetched once and kept for the life of this composition, using the
        // constructor's key and type.
        val cancellationReasons = remember {
            cancellationReasonProvider.getCancellationReasons(
                context,
                subServiceKey,
                cancelReasonType
            )
        }
        // Null when the context has no FragmentActivity, and then the empty-list check below is
        // skipped.
        val currentActivity = LocalContext.current.findFragmentActivity()

        // Keyed on the remembered list, so it runs once per composition. An empty list dismisses
        // the dialog straight away.
        LaunchedEffect(cancellationReasons) {
            currentActivity?.let { activity ->
                cancellationReasons.loadSelectedReasons(this@CancellationReasonSelectionDialog, activity)
            }
        }

        // The callback fields are read when Content composes, so the list receives whatever they
        // hold at that moment.
        ShowCancelRideReasonSelectionDialog(
            reasons = cancellationReasons,
            onSelected = this@CancellationReasonSelectionDialog.onReasonSelected,
            onCancel = this@CancellationReasonSelectionDialog.onCancel,
            onDismiss = { activity -> onDismiss(activity) }
        )

        // Runs once when Content enters the composition, to log the offered reasons.
        LaunchedEffect(Unit) {
            cancellationReasons.consumeReasons()
        }
    }

    /**
     * Reached from the sheet's dismiss and from reason taps. The callbacks are cleared, then the
     * extra action runs, then the base class dismisses.
     */
    override fun onDismiss(activity: FragmentActivity) {
        // Clear callbacks
        this.onReasonSelected = null
        this.onCancel = null
        this.onDismissDialogActivityAction?.invoke()
        super.onDismiss(activity)
    }

    /**
     * Fixed tag for this dialog, separate from the dialogTag given to DialogModel2.
     */
    override val dialogTag: String
        get() = "CancellationReasonSelectionDialog"

}

/**
 * With no reason to offer there is nothing to choose from, so the dialog closes itself at once.
 */
private fun List<CancellationReasonModel>.loadSelectedReasons(dialog: BaseDialog2, activity: FragmentActivity) {
    if (isEmpty()) {
        reasonsLogger.debug("No cancellation reasons to show, closing the dialog")
        dialog.dismiss(activity)
    }
}

/** Records which reasons the dialog offered once they are on screen. */
private fun List<CancellationReasonModel>.consumeReasons() {
    // joinToString uses ", " by default, so ids a and b log "Showing 2 cancellation reasons: a,
    // b".
    reasonsLogger.debug("Showing ${size} cancellation reasons: ${joinToString { it.id }}")
}

/**
 * A single top-level logger, tagged with the dialog class and shared by both helpers above.
 */
private val reasonsLogger: ViaLogger = ViaLogger.getLogger(CancellationReasonSelectionDialog::class.java)
