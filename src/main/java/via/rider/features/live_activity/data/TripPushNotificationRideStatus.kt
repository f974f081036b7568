package via.rider.features.live_activity.data

/** The ride status a trip push notification carries, by its server name. */
enum class TripPushNotificationRideStatus { WAIT_FOR_RIDE, DRIVER_IS_HERE, BOARDED, DROPPEDOFF, NOSHOW }
