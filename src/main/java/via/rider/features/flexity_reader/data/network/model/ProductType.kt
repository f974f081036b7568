package via.rider.features.flexity_reader.data.network.model

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonProperty

/** What booking a proposal option leads to; a deep link hands the ride to another app. */
enum class ProductType {
    @JsonProperty("deep_link")
    DEEP_LINK,

    @JsonEnumDefaultValue
    OTHER,
}
