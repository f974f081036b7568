/*
 * Turns a JSON reply listing concessions into an object through Jackson's annotated constructor,
 * which maps each snake_case key to one parameter. Only concessionIds is kept on this class; the
 * other fields go straight to BaseConcessionsResponse.
 */
package via.rider.frontend.response.concessions

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.rider.concessions.ConcessionActivityTitles
import via.rider.frontend.entity.rider.concessions.ConcessionsSettings
import via.rider.frontend.response.BaseConcessionsResponse

/**
 * The form_data titles fill the fourth base argument and success is fixed to null; every parameter
 * is nullable, so any missing key arrives as null.
 */
class GetConcessionsResponse @JsonCreator constructor(
    @JsonProperty("uuid")
    uuid: String?,

    @JsonProperty("concession_ids")
    val concessionIds: List<Int>?,

    @JsonProperty("form_data")
    concessionActivityTitles: ConcessionActivityTitles?,

    @JsonProperty("concessions_data")
    concessionsSettings: List<ConcessionsSettings>?,

    @JsonProperty("success_message")
    concessionSuccessMessage: String?,

) : BaseConcessionsResponse(uuid, concessionsSettings, concessionSuccessMessage, concessionActivityTitles, null)
