package via.rider.features.passengers_and_luggage.network

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One chosen passenger or luggage type and its count.
 */
data class OptionSelectionRequest(
    @JsonProperty("id")
    @get:JsonProperty("id")
    val id: Long,

    @JsonProperty("count")
    @get:JsonProperty("count")
    val count: Int,

    @JsonProperty("participate")
    @get:JsonProperty("participate")
    val participate: Boolean
)
