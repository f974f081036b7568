package via.rider.repository

import android.content.Context
import via.rider.frontend.response.GetLineInfoResponse
import via.rider.infra.repository.BaseRepository

/** The last public-transport line info shown, so the map can draw its route again. */
class GetLineInfoResponseRepository(context: Context) : BaseRepository(context, "via.rider.repository.LINE_INFO") {
    fun save(response: GetLineInfoResponse?) = saveObject(KEY_RESPONSE, response)

    fun getGetLineInfoResponse(): GetLineInfoResponse? = getObject(KEY_RESPONSE, GetLineInfoResponse::class.java)

    private companion object {
        const val KEY_RESPONSE = "get_line_info_response"
    }
}
