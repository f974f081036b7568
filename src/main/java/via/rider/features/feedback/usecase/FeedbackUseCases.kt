package via.rider.features.feedback.usecase

import javax.inject.Inject
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.model.RideFeedbackParcel

/** The heartbeat names a finished ride still waiting for the rider's feedback. */
class IsFeedbackRelevantUseCase @Inject constructor() {
    fun isRelevant(heartbeatInfo: HeartbeatInfo?): Boolean = heartbeatInfo?.feedbackRide != null
}

/** The feedback to collect: for the ride the heartbeat asks feedback about, if any. */
class FeedbackSubmitUseCase @Inject constructor() {
    fun generate(heartbeatInfo: HeartbeatInfo?): RideFeedbackParcel? = heartbeatInfo?.feedbackRide?.let { RideFeedbackParcel(it) }
}
