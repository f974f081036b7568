package via.rider.frontend.response.concessions

import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.rider.concessions.ConcessionsSettings
import via.rider.frontend.response.BaseConcessionsResponse

/**
 * Carries a success flag but no activity titles, so the base class always receives null for the
 * titles.
 */
data class SetConcessionResponse(
    @JsonProperty("uuid")
    override val uuid: String?,

    @JsonProperty("success")
    override val success: Boolean?,

    @JsonProperty("concessions_data")
    override var concessionsSettings: List<ConcessionsSettings>?,

    @JsonProperty("success_message")
    override val concessionSuccessMessage: String?

) : BaseConcessionsResponse(uuid, concessionsSettings, concessionSuccessMessage, null, success)
