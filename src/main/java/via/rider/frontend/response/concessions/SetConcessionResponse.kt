/*
 * Turns the JSON reply to setting a concession into an object through Jackson's annotated
 * constructor and hands every field to BaseConcessionsResponse.
 */
package via.rider.frontend.response.concessions

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.rider.concessions.ConcessionsSettings
import via.rider.frontend.response.BaseConcessionsResponse

/**
 * Unlike GetConcessionsResponse, success comes from the JSON, the fourth base argument is null,
 * and no concession ids are kept.
 */
class SetConcessionResponse @JsonCreator constructor(
    @JsonProperty("uuid")
    uuid: String?,

    @JsonProperty("success")
    success: Boolean?,

    @JsonProperty("concessions_data")
    concessionsSettings: List<ConcessionsSettings>?,

    @JsonProperty("success_message")
    concessionSuccessMessage: String?

) : BaseConcessionsResponse(uuid, concessionsSettings, concessionSuccessMessage, null, success)
