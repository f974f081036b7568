/*
 * Shows a clickable trip-leg label and a simple announcement. TripLegLabel puts text and an icon
 * in one row, both in the caller's color, and sends taps to onClick. showAnnouncement needs no
 * Context from the caller: it gets the router and the OK label from the application instance and
 * shows an announcement with one OK button.
 */
package via.rider.features.trip_details.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.pelvevan.design_system.AppTheme
import com.pelvevan.design_system.atom.ButtonArrangement
import com.pelvevan.design_system.atom.PlexIcon

import hinwech.neumunster.R

import via.rider.ViaRiderApplication
import via.rider.features.common.drawer.AnnouncementScreen
import via.rider.features.common.drawer.AnnouncementStyle
import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.common.drawer.di.DrawerRouterProvider

@Composable
fun TripLegLabel(text: String, color: Color, @DrawableRes icon: Int, onClick: () -> Unit) {
    // The clickable modifier sits on the Row, so a tap on the text, the gap or the icon all call
    // onClick.
    Row(
        modifier = Modifier.clickable { onClick() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(
            text = text,
            color = color,
            style = AppTheme.typography.bodyLarge
        )
        // Small theme spacing separates the text from the icon. The icon has a fixed 16dp size and
        // uses the text's color, so the two always match.
        Spacer(modifier = Modifier.width(AppTheme.spacing.small ))
        PlexIcon(
            icon,
            Modifier.size(16.dp),
            color
        )
    }
}

fun showAnnouncement(title: String, body: String) {
    // A new router is built from the application instance on every call; nothing is cached between
    // announcements.
    val router: DrawerRouter =
        DrawerRouterProvider.Factory.createRouter(ViaRiderApplication.getInstance())
    // onPrimaryButtonClick is empty, so pressing OK runs no extra action here. isCancellable is
    // set to true.
    router.showAnnouncement(
        AnnouncementScreen(
            title = title,
            message = body,
            isCancellable = true,
            style = AnnouncementStyle.DEFAULT,
            buttonArrangement = ButtonArrangement.HORIZONTAL,
            primaryButtonText = ViaRiderApplication.getInstance().getString(R.string.ok),
            onPrimaryButtonClick = {}
        )
    )
}
