package via.rider.features.cancellation.usecase

import android.content.Context
import hinwech.neumunster.R
import via.rider.features.cancellation.mapper.CancelButtonMapper
import via.rider.features.cancellation.model.CancellationOption

/**
 * Use case for determining cancel ride button label
 *
 * Single Responsibility: One task - determines the correct cancel button label
 * based on the type of cancellation.
 */
class CancelButtonLabelProvider(
    private val context: Context,
    private val mapper: CancelButtonMapper,
) {
    /**
     * Gets the appropriate cancel button label based on ride and fee information
     *
     * @param cancellationFee Cancellation fee string or null
     * @param shouldCancelAllRides Whether to cancel all rides in series
     * @return Formatted button text for the cancel button
     */
    fun getButtonText(cancellationFee: String?, shouldCancelAllRides: Boolean): String {
        // Fee handling, including null, is left to the mapper. This class only turns the resulting
        // option into a string resource.
        val buttonType = mapper.toOption(cancellationFee, shouldCancelAllRides)

        // The when has no else branch, so it compiles only while these four cases cover every
        // CancellationOption. A new option needs its own branch here.
        return when (buttonType) {
            is CancellationOption.CancelRide -> context.getString(R.string.cancelRideYesActionTitle)
            is CancellationOption.CancelRideSeries -> context.getString(R.string.cancelRideSeriesYesActionTitle)
            is CancellationOption.CancelRideSeriesWithFee -> context.getString(
                R.string.cancelRideSeriesYesActionTitleWithFee,
                buttonType.fee,
            )
            is CancellationOption.CancelRideWithFee -> context.getString(
                R.string.cancelRideYesActionTitleWithFee,
                buttonType.fee,
            )
        }
    }
}
