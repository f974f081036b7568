/*
 * Builds the confirm-button label for the ride cancellation dialog: the public builder delegates
 * to a private formatter that picks one of three string resources, inserting the fee into a series
 * or single-ride template when one is given.
 */
package via.rider.features.cancellation.ui

import android.content.Context
import hinwech.neumunster.R

/**
 * Builds the primary CTA copy for the ride cancellation dialog.
 */
fun buildYesButtonText(
    cancellationFee: String?,
    context: Context,
    shouldCancelAllRides: Boolean,
): String = formatYesButtonText(
    cancellationFee,
    context,
    shouldCancelAllRides,
)

private fun formatYesButtonText(
    cancellationFee: String?,
    context: Context,
    shouldCancelAllRides: Boolean,
): String =
    if (cancellationFee.isNullOrEmpty()) {
        // A null or empty fee wins over shouldCancelAllRides, so a free series cancellation still
        // gets this plain label.
        context.getString(R.string.cancel_ride_yes)
    } else if (shouldCancelAllRides) {
        context.getString(
            R.string.cancel_ride_series_for_fee,
            cancellationFee,
        )
    } else {
        context.getString(
            R.string.cancel_ride_for_fee,
            cancellationFee,
        )
    }
