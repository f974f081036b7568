package via.rider.features.im_late.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.molecule.plex_option_list.models.OptionStyle
import com.pelvevan.design_system.molecule.plex_option_list.models.OptionUiModel
import com.pelvevan.design_system.molecule.plex_option_list.ui.PlexOptionList

import hinwech.neumunster.R

import via.rider.analytics.UserEngagementTracking
import via.rider.features.common.ui.CircleCloseButton
import via.rider.features.im_late.analytics.ImLateBookADifferentRideEvent
import via.rider.features.im_late.models.ImLateDataModel

/**
 * Im Late Option Menu
 * The option menu that is displayed inside the popup
 */
@Composable
fun ImLateOptionMenu(
    model: ImLateDataModel,
    modifier: Modifier = Modifier,
    onNavigateToRideDetails: () -> Unit,
    onCancelRide: () -> Unit,
    onClosePopup: () -> Unit
) {
    // List order is display order, so the booking option comes first and cancellation second. The
    // booking callback captures the model passed in at this recomposition.
    val options = listOf(
        OptionUiModel(
            title = stringResource(R.string.book_a_different_ride),
            style = OptionStyle.PRIMARY_MEDIUM,
            showArrow = true,
            callback = { onBookDifferentRideClicked(model, onNavigateToRideDetails) }
        ),
        OptionUiModel(
            title = stringResource(R.string.option_cancel_ride),
            style = OptionStyle.FEEDBACK_REGULAR,
            showArrow = false,
            callback = onCancelRide
        )
    )
    Column(
        modifier = modifier
            .background(AppTheme.colors.backgroundSecondary)
            .padding(
                horizontal = AppTheme.spacing.contentPadding,
                vertical = AppTheme.spacing.verticalPadding
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // SpaceBetween pushes the close button to the far edge of the full-width row. Bottom
        // alignment lines it up with the bottom of the title.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
        ){
            Text(
                stringResource(R.string.im_late_options_title),
                style = AppTheme.typography.title
                    .copy(color = AppTheme.colors.textPrimary)
            )
            CircleCloseButton(
                onClick = onClosePopup
            )
        }
        // The bottom padding uses contentPadding to separate the subtitle from the option list
        // below it.
        Text(
            stringResource(R.string.im_late_options_sub_title),
            modifier = Modifier
                .padding(
                    top = AppTheme.spacing.textSpacing,
                    bottom = AppTheme.spacing.contentPadding
                ),
            style = AppTheme.typography.subtitle
                .copy(color = AppTheme.colors.textPrimary)
        )

        // Each option's callback runs when that option is selected. PlexOptionList itself receives
        // no other handlers.
        PlexOptionList(
            modifier = Modifier.padding(bottom = AppTheme.spacing.bottomPadding),
            options = options
        )
    }
}

/**
 * Keeps tracking and navigation together so every tap on the booking option is logged with the
 * same model fields.
 */
private fun onBookDifferentRideClicked(model: ImLateDataModel, callback: () -> Unit) {
    via.rider.analytics.UserEngagementTracking.trackEvent(
        ImLateBookADifferentRideEvent(
            proposalUuid = model.proposalUuid,
            blockOnDemandBooking = model.blockOnDemandBooking
        )
    )
    // The event is sent before the callback runs, so it is recorded before any navigation
    // triggered by onNavigateToRideDetails begins.
    callback.invoke()
}
