/*
 * Holds composable lambdas that feed fixed sample content to trip details header previews: a leg
 * badge for a row and two filled-in headers. Each lambda forwards to a private composable, so
 * callers get a plain value to pass around.
 */
package via.rider.features.trip_details.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import via.rider.features.common.ui.TripLegBadge
import via.rider.features.proposal.model.TripLeg

/**
 * Composable lambdas for the trip details header and its previews.
 */
@Suppress("FunctionName")
internal object TripDetailsHeaderLambdas {

    val legsPreviewLambda: @Composable RowScope.(TripLeg) -> Unit = { it ->
        LegsPreviewItem(it)
    }

    /**
     * All four badge flags are fixed to false, so only tripLeg varies between calls.
     */
    @Suppress("FunctionName")
    @Composable
    private fun RowScope.LegsPreviewItem(it: TripLeg) = TripLegBadge(
        tripLeg = it,
        isHighway = false,
        hasQrCode = false,
        isPrivate = false,
        isExpress = false
    )

    val arriveByPreviewLambda: @Composable () -> Unit = {
        ArriveByPreview()
    }

    @Suppress("FunctionName")
    @Composable
    private fun ArriveByPreview() = TripDetailsDrawerHeader(
        departure = "10:45 - 11:15",
        arrivalLabel = "Arrive by",
        suffix = "12:30",
        duration = "1h 30 min",
        isLive = false
    )

    val inFourMinPreviewLambda: @Composable () -> Unit = {
        InFourMinPreview()
    }

    /**
     * Uses the same arrival values as the arrive-by preview, but it is live, with a relative
     * departure and a shorter duration.
     */
    @Suppress("FunctionName")
    @Composable
    private fun InFourMinPreview() = TripDetailsDrawerHeader(
        isLive = true,
        departure = "In 4 min",
        arrivalLabel = "Arrive by",
        suffix = "12:30",
        duration = "45 min"
    )
}
