/*
 * Describes one announcement button: its label, the action it triggers, and the data for that
 * action. Unknown JSON keys are ignored.
 */
package via.rider.infra.entity.announcement

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class AnnouncementButton(
    @JsonProperty("label") val label: String?,
    @JsonProperty("action") val action: AnnouncementButtonAction?,
    @JsonProperty("action_data") val actionData: AnnouncementButtonActionData?,
) : Serializable
