package via.rider.frontend.entity.rider.concessions

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * An input a concession asks for (e.g. a card number). [serverKey] names the value when it is sent
 * back; [type] is the kind of input ("text", "number", ...).
 */
data class ConcessionDynamicField(
    @JsonProperty("id") val id: String? = null,
    @JsonProperty("server_key") val serverKey: String = "",
    @JsonProperty("name") val name: String? = null,
    @JsonProperty("type") val type: String? = null,
    @JsonProperty("hint") val hint: String? = null,
    @JsonProperty("value") val value: String? = null,
    @JsonProperty("is_optional") val isOptional: Boolean = false,
    @JsonProperty("min_length") val minLength: Int = 0,
    @JsonProperty("max_length") val maxLength: Int? = null
) : Serializable
