package via.rider.features.heartbeat

import via.rider.frontend.response.HeartBeatResponse

/** The newest heartbeat response and the one before it. */
internal class ResponseState {
    @Volatile
    private var response: HeartBeatResponse? = null
    @Volatile
    private var previousResponse: HeartBeatResponse? = null

    @Synchronized
    fun update(newResponse: HeartBeatResponse) {
        previousResponse = response
        response = newResponse
    }

    fun getResponse(): HeartBeatResponse? = response

    fun getPreviousResponse(): HeartBeatResponse? = previousResponse
}
