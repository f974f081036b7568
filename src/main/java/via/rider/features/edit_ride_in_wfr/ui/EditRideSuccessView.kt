/*
 * Shows a confirmation banner after a ride's passenger count change is accepted: a full-width
 * column holding one rounded, tinted row with a check icon and the message, followed by
 * transparent bottom spacing. Sizes and colors come from AppTheme, apart from the fixed 48dp row
 * height and 20dp icon.
 */
package via.rider.features.edit_ride_in_wfr.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pelvevan.design_system.AppTheme
import hinwech.neumunster.R

@Composable
fun EditRideSuccessView(modifier: Modifier = Modifier) {
    val theme = AppTheme
    Column(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Padding is applied before background, so the rounded secondary-colored fill is inset
        // from the column edges by contentPadding on both sides rather than spanning the full
        // width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(horizontal = theme.dimens().contentPadding())
                .background(theme.colors().secondary(), RoundedCornerShape(theme.dimens().smallSpacing())),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This leading spacer keeps the icon away from the fill's rounded left edge, because
            // the row's own padding lies outside the background.
            Spacer(
                modifier = Modifier.size(theme.dimens().contentPadding())
            )
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = "",
                modifier = Modifier.size(20.dp),
                tint = theme.colors().success(),
            )
            // A smallSpacing gap separates the icon from the message text.
            Spacer(
                modifier = Modifier.size(theme.dimens().smallSpacing())
            )
            // The caption style is copied with the onSecondary color so the text contrasts with
            // the secondary-colored row fill.
            Text(
                text = stringResource(R.string.acceptedRideSuccessChangePassengersCountToastMessage),
                style = theme.typography().caption().copy(color = theme.colors().onSecondary())
            )
        }
        // This adds bottomSpacing of height below the banner; with no width set, it only makes the
        // column taller.
        Spacer(
            modifier = Modifier
                .height(theme.dimens().bottomSpacing())
                .background(Color.Transparent)
        )
    }
}
