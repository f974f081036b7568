/*
 * Builds one fixed service leg for previews: an accepted ride with id 1 and one passenger, a named
 * driver with a masked phone and no number, and pickup at 10:05 with dropoff at 10:25.
 * TripIconProvider copies it and changes only the icon to make its walking, bus and train samples.
 */
package via.rider.features.trip_details.model

import via.rider.activities.multileg.MultiLegIcons
import via.rider.activities.multileg.MultiLegType
import via.rider.frontend.entity.ride.RideStatus

/** A sample accepted service leg with a driver, for previews of the micro-transit timeline item. */
object TripRouteModelFactory {
    /**
     * The icon and type both come from MultiLegType.VIA, so a copy that changes only the icon
     * still reports the service type.
     */
    fun create(): TripRouteViaLegUIModel = TripRouteViaLegUIModel(
        icon = MultiLegIcons.getLegIconRes(MultiLegType.VIA.type),
        rideId = 1L,
        type = MultiLegType.VIA.type,
        pickupEta = "10:05",
        cardLabel = "Main St & 5th Ave",
        dropoffEta = "10:25",
        cardTitle = "Pickup at Main St & 5th Ave",
        driverDetailsUiModel = DriverDetailsUiModel(
            driverName = "Alex",
            carModel = "Mercedes Sprinter",
            plateNumber = "AB 123 CD",
            isPhoneNumberMasked = true,
            phoneNumber = null,
            rideSupplier = null,
        ),
        rideState = RideStatus.ACCEPTED,
        numOfPassengers = 1,
        allowChangePassengersAndLuggageInWfr = false,
        allowShowingMicrotransitTripOptions = true,
        allowShowingImLateOption = false,
        allowShowingPaymentMethod = true,
        pickupAddress = "Main St & 5th Ave",
        dropoffAddress = "Central Station",
        isMultiLegIntermodal = false,
    )
}
