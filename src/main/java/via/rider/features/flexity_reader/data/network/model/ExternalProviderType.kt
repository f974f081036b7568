package via.rider.features.flexity_reader.data.network.model

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonProperty

/** The outside operator behind a deep-link proposal option. */
enum class ExternalProviderType {
    @JsonProperty("waymo")
    WAYMO,

    @JsonEnumDefaultValue
    OTHER,
}
