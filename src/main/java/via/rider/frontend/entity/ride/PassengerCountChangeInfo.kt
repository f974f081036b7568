package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class PassengerCountChangeInfo(
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("message") val message: String? = null
) : Serializable
