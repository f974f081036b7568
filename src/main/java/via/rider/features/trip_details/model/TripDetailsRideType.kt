package via.rider.features.trip_details.model

import java.io.Serializable

/**
 * The kind of trip the details show, as analytics reports it.
 */
sealed class TripDetailsRideType : Serializable {
    data object MicroTransit : TripDetailsRideType()
    data object Intermodal : TripDetailsRideType()
    data object ThirdLegsIntermodal : TripDetailsRideType()
}
