package via.rider.frontend.entity.rider.concessions

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class ConcessionActivityTitles(
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("subtitle") val subtitle: String? = null
) : Serializable
