package via.rider.statemachine.payload

import via.rider.frontend.response.HeartBeatResponse

/**
 * Payload of the states of the legacy ride flow: the last heartbeat.
 */
data class LegacyPayload(val heartBeatResponse: HeartBeatResponse)
