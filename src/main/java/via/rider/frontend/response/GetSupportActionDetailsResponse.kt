/*
 * Carries what a support action screen shows: the ride summary, the action to execute, and header,
 * sub-header and button texts.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.support.SupportExecuteAction
import via.rider.frontend.entity.support.SupportRideSummary

import via.rider.infra.frontend.response.BaseResponse

/**
 * Each field is nullable and defaults to null, so the screen must handle any missing piece.
 */
data class GetSupportActionDetailsResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("ride_summary") val rideSummary: SupportRideSummary? = null,
    @JsonProperty("execute_action") val executeAction: SupportExecuteAction? = null,
    @JsonProperty("go_to_ride_history_link_text") val goToRideHistoryLinkText: String? = null,
    @JsonProperty("header") val header: String? = null,
    @JsonProperty("sub_header") val subHeader: String? = null,
    @JsonProperty("action_button_title") val actionButtonTitle: String? = null,
) : BaseResponse(uuid)
