package via.rider.features.live_activity.analytics

import via.analytics.events.AnalyticsEvent
import via.rider.features.live_activity.data.TripPushNotificationRideStatus
import via.rider.features.live_activity.ui.TripDetailsNotificationUIModel

/** A state of the live trip notification was shown to the rider. */
class LiveActivityImpression(
    riderId: String?,
    visualId: String?,
    status: TripPushNotificationRideStatus?,
    driverName: String?,
    etaTs: Double?,
    text: String,
) : AnalyticsEvent() {
    override val name: String = "live_activity_impression"

    init {
        parameters["rider_id"] = riderId.toString()
        parameters["visual_id"] = visualId.toString()
        parameters["status"] = status?.name.toString()
        parameters["driver_name"] = driverName.toString()
        parameters["eta_ts"] = etaTs.toString()
        parameters["text"] = text
    }
}

/** The rider came back to the app from the live trip notification. */
class BackFromBackgroundAnalyticsEvent(uiModel: TripDetailsNotificationUIModel) : AnalyticsEvent() {
    override val name: String = "live_activity_back_from_background"

    init {
        parameters["visual_id"] = uiModel.visualId.toString()
        parameters["status"] = uiModel.pushNotificationRideStatus?.name.toString()
    }
}
