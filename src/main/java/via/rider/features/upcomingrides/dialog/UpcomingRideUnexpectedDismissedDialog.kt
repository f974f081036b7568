/*
 * A cancelable one-button alert that shows the upcoming-ride status-changed message; its OK click
 * handler is empty.
 */
package via.rider.features.upcomingrides.dialog

import android.content.Context
import hinwech.neumunster.R
import via.rider.features.dialog.models.DialogModel2

class UpcomingRideUnexpectedDismissedDialog(context: Context) : DialogModel2(
    dialogTag = "UpcomingRideUnexpectedDismissedDialog",
    isNotCancelable = false,
    message = context.getString(R.string.upcomingRideStatusChangedAlertMessage),
    primaryButtonText = context.getString(R.string.ok),
    primaryButtonClick = {}
)
