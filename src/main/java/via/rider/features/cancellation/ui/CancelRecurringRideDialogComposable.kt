/*
 * Shows a bottom-sheet dialog that asks the rider to confirm cancelling a recurring ride, with a
 * checkbox that extends the cancellation to all following rides. The top-level composable holds
 * one remembered Boolean and passes it to both the body and the footer. The body's checkbox cell
 * toggles it, and the footer reads it to choose the cancel button label and to report the choice
 * through onCancelRide. Closing the sheet and pressing either footer button all end in onDismiss
 * with the FragmentActivity found from the composition context. If no activity is found, onDismiss
 * is skipped.
 */
package via.rider.features.cancellation.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.coloredShadow
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.PlexCheckbox
import com.pelvevan.design_system.atom.PlexCtaButton
import com.pelvevan.design_system.molecule.PlexCell
import hinwech.neumunster.R
import via.rider.features.cancellation.usecase.CancelButtonLabelProvider
import via.rider.features.dialog.ModalBottomSheetDialog
import via.rider.util.findFragmentActivity

/**
 * getCancelRideButtonTypeUseCase turns rideType, which may be null, and the checkbox state into
 * the cancel button text. rideType is not used anywhere else.
 */
@Composable
fun CancelRecurringRideDialogComposable(
    dialogMessage: String,
    rideType: String?,
    onCancelRide: (Boolean) -> Unit,
    onDismiss: (FragmentActivity) -> Unit,
    getCancelRideButtonTypeUseCase : CancelButtonLabelProvider,
) {
    val context = LocalContext.current

    // Hoist state up to the parent (Dialog Level)
    val isCheckboxChecked = remember { mutableStateOf(false) }

    // Closing the sheet outside the buttons calls onDismiss only when findFragmentActivity returns
    // an activity. On null the callback is simply not called.
    ModalBottomSheetDialog(
        dismiss = {
            findFragmentActivity(context)?.let { activity ->
                onDismiss(activity)
            }
        },
        true,
        content = {
            Column(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start,
            ) {

                // The call order sets the vertical layout: title and message first, then the
                // checkbox cell, then the two buttons.
                CancelRecurringRideDialogHeader(dialogMessage)
                CancelRecurringRideDialogBody(isCheckboxChecked)
                CancelRecurringRideDialogFooter(rideType,isCheckboxChecked, onCancelRide, onDismiss, getCancelRideButtonTypeUseCase)
            }
        },
        AppTheme.colors().background(),
    )
}

@Composable
private fun CancelRecurringRideDialogHeader(message: String) {
    // The title comes from a fixed string resource, while the caller's message is shown beneath it
    // in body style.
    Text(
        modifier = Modifier.padding(
            start = AppTheme.dimensions().horizontalPadding(),
            end = AppTheme.dimensions().horizontalPadding(),
            top = AppTheme.dimensions().verticalSpacing()
        ),
        text = stringResource(R.string.cancel_ride_dialog_header),
        style = AppTheme.typography().title()
    )

    Text(
        modifier = Modifier.padding(
            start = AppTheme.dimensions().horizontalPadding(),
            end = AppTheme.dimensions().horizontalPadding(),
            top = AppTheme.dimensions().textSpacing()
        ),
        text = message,
        style = AppTheme.typography().body()
    )
}

@Composable
private fun CancelRecurringRideDialogBody(isCheckboxChecked: MutableState<Boolean>) {
    val shape = RoundedCornerShape(size = AppTheme.dimensions().cornerRadius())
    // The whole cell flips the flag on click, so tapping the label toggles the checkbox too, and
    // the checkbox's own onCheckedChange writes the new value directly. Clipping before clickable
    // keeps the click indication inside the rounded shape.
    PlexCell(
        modifier = coloredShadow(
            modifier = Modifier
                .padding(horizontal = AppTheme.dimensions().horizontalPadding())
                .padding(top = AppTheme.dimensions().cornerRadius(), bottom = AppTheme.dimensions().verticalSpacing())
                .heightIn(min = 64.dp)
                .clip(shape)
                .clickable {
                    isCheckboxChecked.value = !isCheckboxChecked.value
                },
            AppTheme.colors().outline(),
            1f,
            24.dp,
            20.dp,
            50.dp,
            0.dp
        ),
        leading = {
            PlexCheckbox(checked = isCheckboxChecked.value,
                onCheckedChange = { isCheckboxChecked.value = it })
        },
        title = {
            Text(
                text = stringResource(R.string.do_this_for_all_following_rides),
                style = AppTheme.typography().label()
            )
        },
        border = BorderStroke(1.dp, AppTheme.colors().outline()),
        backgroundColor = AppTheme.colors().surface(),
        shape = shape,
        contentPadding = PaddingValues(
            start = AppTheme.dimensions().horizontalPadding(),
            end = AppTheme.dimensions().innerEndPadding()
        )
    )
}

@Composable
private fun CancelRecurringRideDialogFooter(
    rideType: String?,
    isCheckboxChecked: MutableState<Boolean>,
    onCancelRide: (Boolean) -> Unit,
    onDismiss: (FragmentActivity) -> Unit,
    getCancelRideButtonTypeUseCase: CancelButtonLabelProvider
) {
    // The activity lookup runs on every composition of the footer and may be null. In that case
    // both buttons still run, but neither one calls onDismiss.
    val context = LocalContext.current

    // Safely grab the activity once to use it across buttons
    val fragmentActivity = findFragmentActivity(context)

    Column(
        modifier = Modifier
            .wrapContentHeight()
            .padding(
                start = AppTheme.dimensions().horizontalPadding(),
                end = AppTheme.dimensions().horizontalPadding(),
                bottom = AppTheme.dimensions().itemSpacing()
            ),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start,
    ) {
        // Label depends on the checkbox state
        val cancelButtonTitle = getCancelRideButtonTypeUseCase.getButtonText(rideType, isCheckboxChecked.value)

        // The label is recomputed whenever the checkbox changes. The click reports the flag's
        // value at that moment, so a checked box gives onCancelRide(true), followed by onDismiss,
        // in that order.
        PlexCtaButton(
            text = cancelButtonTitle,
            onClick = {
                onCancelRide(isCheckboxChecked.value)
                fragmentActivity?.let(onDismiss)
            },
            colors = CtaButtonDefaults.destructiveButtonColors()
        )

        // The gap between the two buttons uses the same itemSpacing as the column's bottom
        // padding.
        Spacer(modifier = Modifier.height(AppTheme.dimensions().itemSpacing()))

        // The keep button only dismisses and never calls onCancelRide, so the checkbox state is
        // dropped.
        PlexCtaButton(
            text = stringResource(R.string.keep_current_ride),
            onClick = {
                fragmentActivity?.let(onDismiss)
            },
            colors = CtaButtonDefaults.secondaryButtonColors()
        )
    }
}
