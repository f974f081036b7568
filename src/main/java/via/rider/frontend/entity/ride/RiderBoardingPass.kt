/*
 * Carries a boarding code with its instruction text and a time string, all optional strings mapped
 * from snake_case JSON keys.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class RiderBoardingPass(
    @JsonProperty("boarding_code") val boardingCode: String? = null,
    @JsonProperty("boarding_pass_instructions") val boardingPassInstructions: String? = null,
    @JsonProperty("time_str") val timeStr: String? = null
) : Serializable
