/*
 * Models ride options as a sealed hierarchy. Each option bundles an icon, a localized label, a
 * style, a tag and a click action. The two subclasses differ only in those values: cancelling is
 * styled IMPORTANT and sharing DEFAULT. Labels are read from resources once, when each option is
 * constructed.
 */
package via.rider.features.options.ui

import android.content.Context
import androidx.annotation.DrawableRes
import hinwech.neumunster.R

sealed class OptionItem(
    @DrawableRes
    val iconRes: Int,
    val text: String,
    val style: OptionStyle,
    val tag: String?,
    val callback: () -> Unit,
) {
    class ShareRideOption(context: Context, callback: () -> Unit) :
        OptionItem(
            iconRes = R.drawable.share_icon,
            text = context.resources.getString(R.string.share_my_ride_button),
            style = OptionStyle.DEFAULT,
            tag = "shareRide",
            callback = callback,
        )

    class CancelRideOption(context: Context, callback: () -> Unit) :
        OptionItem(
            iconRes = R.drawable.ic_plex_clear,
            text = context.resources.getString(R.string.option_cancel_ride),
            style = OptionStyle.IMPORTANT,
            tag = "cancelRide",
            callback = callback,
        )
}
