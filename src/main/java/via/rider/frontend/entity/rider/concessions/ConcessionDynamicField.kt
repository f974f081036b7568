package via.rider.frontend.entity.rider.concessions

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class ConcessionDynamicField(
    @JsonProperty("id") val id: String? = null,
    @JsonProperty("name") val name: String? = null,
    @JsonProperty("hint") val hint: String? = null,
    @JsonProperty("value") val value: String? = null,
    @JsonProperty("min_length") val minLength: Int = 0,
    @JsonProperty("max_length") val maxLength: Int? = null
) : Serializable
