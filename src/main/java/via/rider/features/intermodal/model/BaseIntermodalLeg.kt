package via.rider.features.intermodal.model

import via.rider.activities.multileg.MultiLegType
import via.rider.frontend.entity.ride.RideStatus

/**
 * A leg of a journey as the intermodal checks and the leg mapper see it: its mode and, once booked,
 * its ride status.
 */
interface BaseIntermodalLeg {
    val legStatus: RideStatus?
        get() = null
    val multiLegType: MultiLegType?
}
