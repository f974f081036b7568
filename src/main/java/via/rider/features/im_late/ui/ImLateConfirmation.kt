package via.rider.features.im_late.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.PlexCtaButton

import hinwech.neumunster.R

import kotlinx.coroutines.flow.StateFlow

import via.rider.DigitUtils
import via.rider.features.common.viewmodel.ViewState
import via.rider.frontend.response.GetCancellationDetailsResponse

@Composable
fun ImLateConfirmation(
    modifier: Modifier = Modifier,
    onCancelRide: () -> Unit,
    onDismiss: () -> Unit,
    fee: StateFlow<ViewState<GetCancellationDetailsResponse>>
) {
    // Collecting here ties recomposition to the flow, so a later Success emission rebuilds the
    // label with the loaded fee.
    val feeResponse = fee.collectAsState()

    // Only a loaded response carries a fee; anything else falls back to an empty fee
    val cancellationFee =
        (feeResponse.value as? ViewState.Success<GetCancellationDetailsResponse>)?.data?.cancellation?.cancellationFee
            ?: ""
    // Only the second string resource takes the fee as a format argument, so the fee text appears
    // on screen only when this check sends control to the else branch.
    val label = if (DigitUtils.hasNoDigits(cancellationFee))
        stringResource(R.string.im_late_confirmation_subtitle_no_fee)
    else
        stringResource(R.string.im_late_confirmation_subtitle_maybe_fee, cancellationFee)

    Column(
        modifier = modifier
            .background(AppTheme.colors.backgroundPrimary)
            .padding(
                horizontal = AppTheme.spacing.contentPadding,
                vertical = AppTheme.spacing.verticalPadding
            )
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            stringResource(R.string.im_late_confirmation_title),
            style = AppTheme.typography.title
                .copy(color = AppTheme.colors.textPrimary)
        )
        Text(
            label,
            modifier = Modifier
                .padding(
                    vertical = AppTheme.spacing.textSpacing,
                ),
            style = AppTheme.typography.body
                .copy(color = AppTheme.colors.textPrimary)
        )
        // Tapping the primary button passes control straight to onCancelRide with no extra work in
        // this composable.
        PlexCtaButton(
            stringResource(R.string.okay_book_new_ride),
            onClick = onCancelRide,
            colors = CtaButtonDefaults.primaryButtonColors(),
        )
        // The top padding spaces the secondary button away from the primary one above it.
        PlexCtaButton(
            stringResource(R.string.keep_current_ride),
            onClick = onDismiss,
            colors = CtaButtonDefaults.secondaryButtonColors(),
            modifier = Modifier.padding(top = AppTheme.spacing.buttonSpacing)
        )
    }
}
