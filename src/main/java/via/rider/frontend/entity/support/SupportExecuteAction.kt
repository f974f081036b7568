package via.rider.frontend.entity.support

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.support.enums.SupportActionDetailsType

/** The action behind the button of a support action's details screen. */
data class SupportExecuteAction(
    @JsonProperty("action_details_type") val actionDetailsType: SupportActionDetailsType? = null,
    @JsonProperty("execute_action_parameters") val executeActionParameters: SupportExecuteActionParameters? = null,
) : Serializable
