package via.rider.frontend.entity.rider.concessions

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class ConcessionsSettings(
    @JsonProperty("id") val id: String? = null,
    @JsonProperty("name") val name: String? = null,
    @JsonProperty("description") val description: String? = null,
    @JsonProperty("is_enabled") val isEnabled: Boolean = false,
    @JsonProperty("is_editable") val isEditable: Boolean = true,
    @JsonProperty("enabled_icon_url") val enabledIconUrl: String? = null,
    @JsonProperty("disabled_icon_url") val disabledIconUrl: String? = null,
    @JsonProperty("status") val status: String? = null,
    @JsonProperty("dynamic_fields") val dynamicFields: List<ConcessionDynamicField?> = emptyList()
) : Serializable {
    @JsonIgnore
    var enabledIcon: Int? = null

    @JsonIgnore
    var disabledIcon: Int? = null
}
