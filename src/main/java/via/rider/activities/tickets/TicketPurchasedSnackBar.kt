/*
 * Builds the snack bar for the tickets screens: a row with a checkmark icon and a message, sized
 * and colored from the design-system theme. make wraps that content in a legacy snack bar attached
 * to the given view. It announces the message for accessibility and returns the bar, leaving it to
 * the caller to show it.
 */
package via.rider.activities.tickets

import android.view.View
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.pelvevan.design_system.PlexTheme
import com.pelvevan.design_system.atom.PlexIcon

import hinwech.neumunster.R
import via.rider.features.cancellation.ui.PlexLegacySnackBar

@Composable
private fun TicketPurchasedSnackBarContent(
    @StringRes
    text:Int
){
    Row(
        verticalAlignment=Alignment.CenterVertically
    ){
        // The box fixes the icon's area to the theme icon size and centers the icon inside it.
        Box(
            modifier = Modifier
                .size(
                    PlexTheme.dimensions.iconSize
                ),
            contentAlignment = Alignment.Center
        ){
            PlexIcon(
                drawableResourceId = R.drawable.ic_plex_circle_checkmark,
                tint = PlexTheme.colors.iconColor
            )
        }
        // weight(1f) gives the text all the width left after the fixed-size icon box, so a long
        // message wraps instead of pushing the icon out.
        Text(
            text=stringResource(
                id=text
            ),
            modifier=Modifier.weight(1f).padding(
                horizontal = PlexTheme.dimensions.horizontalPadding,
                vertical = PlexTheme.dimensions.verticalPadding
            ),
            color= PlexTheme.colors.textColor,
            style= PlexTheme.typography.textStyle
        )
    }
}

/**
 * Snack bars of the tickets screens: a checkmark and a message, announced for accessibility.
 */
object UtilsSnack {
    /**
     * JvmStatic lets Java callers call UtilsSnack.make directly instead of going through INSTANCE.
     */
    @JvmStatic
    fun make(view: View, @StringRes message: Int): PlexLegacySnackBar {
        val snackBar = PlexLegacySnackBar.makeWithComposable(
            view,
            composableContent = { TicketPurchasedSnackBarContent(text = message) },
        )
        // The announcement is made when the bar is built, not when it is shown.
        snackBar.view.announceForAccessibility(view.context.getText(message))
        return snackBar
    }
}
