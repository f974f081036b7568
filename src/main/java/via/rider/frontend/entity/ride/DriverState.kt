/*
 * Carries a driver state type as a plain string, not an enum, with a display title and subtitle;
 * any missing key reads as null.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class DriverState(
    @JsonProperty("driver_state_type") val driverStateType: String? = null,
    @JsonProperty("title") val title: String? = null,
    @JsonProperty("sub_title") val subTitle: String? = null
) : Serializable
