/*
 * One entry of InterModalData.legs, pairing a pickup RideTask with a dropoff RideTask, either of
 * which may be null.
 */
package via.rider.frontend.entity.intermodal

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.ride.RideTask

data class InterModalDataLeg @JsonCreator constructor(
    @JsonProperty("pickup") val pickup: RideTask?,
    @JsonProperty("dropoff") val dropoff: RideTask?,
) : Serializable
