/*
 * Renders the error shown when a ride change cannot be assigned, letting the rider either keep the
 * ride or cancel it. ConfirmCancelSection stacks a header, an explanatory message and the private
 * Footer. It holds no state and only forwards the two click lambdas to the footer's buttons, so
 * the caller decides what each choice does. Texts come from string resources, and spacing and
 * colors come from AppTheme.
 */
package via.rider.features.edit_ride_in_wfr.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.CtaButtonDefaults
import com.pelvevan.design_system.atom.NavIcons
import com.pelvevan.design_system.atom.PlexCtaButton
import com.pelvevan.design_system.atom.PlexHeader
import hinwech.neumunster.R
import kotlin.Unit

@Composable
fun ConfirmCancelSection(
    onCancelChange: () -> Unit,
    onCancelRide: () -> Unit
) {
    val theme = AppTheme
    // Top padding is applied before background, so the sectionSpacing gap above the header stays
    // uncolored and only the content area gets the background color.
    Column(
        modifier = Modifier
            .padding(top = theme.dimens().sectionSpacing())
            .background(theme.colors().background()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        PlexHeader(
            title = stringResource(R.string.passengersUpdateAssignErrorTitle),
            navIcon = NavIcons.ICON_CLOSE,
            textStyle = theme.typography().headline(),
        )
        // Horizontal contentPadding lines the message up with the footer buttons, which are padded
        // by the same dimension.
        Text(
            text = stringResource(R.string.passengersUpdateAssignErrorWithoutAttributedMessage),
            modifier = Modifier.padding(horizontal = theme.dimens().contentPadding()),
            style = theme.typography().body().copy(color = theme.colors().secondary())
        )
        Footer(onCancelChange, onCancelRide)
    }
}

@Composable
private fun Footer(onKeepRideClick: () -> Unit, onCancelRideClick: () -> Unit) {
    val theme = AppTheme
    // wrapContentHeight(Alignment.Bottom) lets the footer take only its natural height. If a
    // parent forces a taller minimum height, this modifier pins the buttons to the bottom of that
    // space.
    Box(
        modifier = Modifier.wrapContentHeight(Alignment.Bottom),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.padding(theme.dimens().contentPadding()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The keep option comes first with secondary colors, while cancel below uses
            // destructive colors, so cancelling is marked visually as the destructive choice.
            PlexCtaButton(
                title = stringResource(R.string.passengersUpdateAssignErrorKeepRideButtonTitle),
                colors = CtaButtonDefaults.secondaryButtonColors(),
                onClick = onKeepRideClick
            )
            // sectionSpacing is placed between the two buttons, the same gap used above the
            // header.
            Spacer(modifier = Modifier.height(theme.dimens().sectionSpacing()))
            PlexCtaButton(
                title = stringResource(R.string.option_cancel_ride),
                colors = CtaButtonDefaults.destructiveButtonColors(),
                onClick = onCancelRideClick
            )
        }
    }
}
