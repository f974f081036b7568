/*
 * Holds one heartbeat's ride state as an immutable data class whose constructor fields are all
 * nullable and default to null. Body properties pull nested values out of rideDetails and its
 * rideInfo into flat fields, each null as soon as any link in its chain is null. As body
 * properties, they are left out of the generated equals, hashCode and copy parameters.
 */
package via.rider.features.heartbeat.model

import via.rider.frontend.entity.driver.DriverInfo
import via.rider.frontend.entity.intermodal.InterModalData
import via.rider.frontend.entity.location.UserVisibleLocation
import via.rider.frontend.entity.ride.HeartBeatStatus
import via.rider.frontend.entity.ride.PassengerCountChangeInfo
import via.rider.frontend.entity.ride.RideDetails
import via.rider.frontend.entity.ride.RideInfo
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.entity.ride.RiderBoardingPass
import via.rider.frontend.entity.support.TripSupport
import via.rider.frontend.entity.van.VanInfo
import via.rider.infra.entity.announcement.Announcement

data class HeartbeatInfo(
    val rideId: Long? = null,
    val proposalId: Long? = null,
    val pendingRideStatus: RideStatus? = null,
    val activePersonaId: Long? = null,
    val rideDetails: RideDetails? = null,
    val routeIdentifier: String? = null,
    val pickUpTime : Long? = null,
    val interModalData: InterModalData? = null,
    val tripSupport: TripSupport? = null,
    val shouldDisablePassengerCountChangeInWFR :  Boolean? = null,
    val feedbackRide: Long? = null,
    val rideSupplier: RideSupplier? = null,

    val boardingPass: RiderBoardingPass? = null,

    val passengerCountChangeInfo: PassengerCountChangeInfo? = null,

    val prescheduledRidesCount: Int? = null,

    val longEtaDissMsg: String? = null,
    val noAvailableDriverMessage: String? = null,

    val fastHeartbeatUntilRideStatusChangeInfo: FastHeartbeatInfo? = null,

    val announcement: Announcement? = null
) {
    companion object {
       /**
        * Sets only rideId, to -1, leaving every other field and every derived property null.
        */
       val EMPTY = HeartbeatInfo(
           rideId = -1
       )

       /**
        * The property and the function below both return this same EMPTY instance.
        */
       val empty: HeartbeatInfo get() = EMPTY

       fun empty(): HeartbeatInfo = EMPTY
    }
    /**
     * Checks only for null, so EMPTY, whose rideId is -1, reports true.
     */
    val hasRideId: Boolean = rideId != null

    /** The ride status a fast heartbeat waits to see change; null when heartbeats run at their usual pace. */
    val rideStatusSnapshot: FastHeartbeatInfo? get() = fastHeartbeatUntilRideStatusChangeInfo
    val isPendingRideStateChange: Boolean get() = fastHeartbeatUntilRideStatusChangeInfo != null
    /**
     * Computed once at construction; copy(rideDetails = ...) runs the constructor again and so
     * recomputes these.
     */
    val rideStatus: RideStatus? = rideDetails?.rideStatus
    val heartBeatStatus: HeartBeatStatus? = rideDetails?.status
    val showMaskedPhone: Boolean? = rideDetails?.isShowMaskedPhone
    val endRideFeedbackMessage: String? = rideDetails?.endRideFeedbackMessage
    val prescheduledRideId: Long? = rideDetails?.prescheduledRideId

    /**
     * Initializers run in declaration order, so rideInfo and vanInfo must stay above the
     * properties that read them.
     */
    val rideInfo: RideInfo? = rideDetails?.rideInfo
    val rideCost: Int? = rideInfo?.rideCost
    val origin: UserVisibleLocation? = rideInfo?.origin
    /**
     * Null if rideInfo, pickup or etaTime is null; otherwise etaTime is converted with toLong.
     */
    val pickupEtaTime: Long? = rideInfo?.pickup?.etaTime?.toLong()
    val pickupInternalEta: Long? = rideInfo?.pickup?.internalEta
    val pickupLocation: UserVisibleLocation? = rideInfo?.pickup?.location
    val pickupEtaDescription: String? = rideInfo?.pickup?.etaDescription
    val dropoffEtaTime: Long? = rideInfo?.dropoff?.etaTime?.toLong()
    val dropoffLocation: UserVisibleLocation? = rideInfo?.dropoff?.location
    val destination: UserVisibleLocation? = rideInfo?.destination

    val driverInfo: DriverInfo? = rideInfo?.driverInfo
    val vanInfo: VanInfo? = rideInfo?.vanInfo
    val qrCode: Int? = vanInfo?.qrCode
    /**
     * Its type is inferred from isShowTipping and is nullable because rideInfo may be null.
     */
    val showTipping = rideInfo?.isShowTipping
}
