package via.rider.features.trip_details.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import via.rider.features.proposal.model.TripLeg
import via.rider.features.trip_details.model.TripRouteUIModel

/**
 * The drawer header of a trip: departure, duration and arrival, and the legs overview. With a close
 * action the header is clickable and reads the proposal header text to accessibility.
 */
@Composable
fun DrawerHeaderContent(
    modifier: Modifier,
    departureTime: String?,
    arrivalTime: String?,
    durationText: String?,
    subtitle: String?,
    tripLegList: List<TripLeg>?,
    isLivePickup: Boolean,
    onClosed: (() -> Unit)?,
    proposalHeaderText: String?,
) {
    TripDetailsDrawerHeader(
        modifier = modifier,
        departure = departureTime,
        arrivalLabel = arrivalTime,
        suffix = subtitle,
        duration = durationText,
        legs = tripLegList,
        isLive = isLivePickup,
        onBackClick = onClosed,
        backContentDescription = proposalHeaderText,
    )
}

/**
 * The header of the collapsed trip details; tapping it opens the details. Nothing is drawn without
 * a route header.
 */
@Composable
fun ShowTripDetailsHeader(
    route: TripRouteUIModel?,
    onTripDetailsTap: (() -> Unit)?,
    drawerStateDescription: String?,
) {
    val header = route?.header ?: return
    TripDetailsDrawerHeader(
        departure = header.departureTime,
        arrivalLabel = header.arrivalTitle,
        suffix = header.arrivalTime,
        duration = header.durationText,
        legs = header.tripLegList,
        isLive = header.isLivePickup,
        onBackClick = onTripDetailsTap,
        backContentDescription = drawerStateDescription,
    )
}
