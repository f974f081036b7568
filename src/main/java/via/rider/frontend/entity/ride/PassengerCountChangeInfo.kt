package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class PassengerCountChangeInfo(
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("message") val message: String? = null,
    @JsonProperty("disable_in_wfr") val disableInWfr: Boolean? = null
) : Serializable {
    /** True when the server forbids changing the passenger count while the rider waits for the ride. */
    fun shouldDisablePassengerCountChangeInWFR(): Boolean = disableInWfr == true
}
