/*
 * Holds a request body that Jackson writes as JSON, mapping each property to the snake_case key
 * named in its @JsonProperty. Only clientDetails may be null; the other five fields must always be
 * supplied.
 */
package via.rider.features.authentication.signup.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.ride.LocationObject
import via.rider.frontend.entity.rider.RiderInfo

data class CreateAccountRequestBody @JsonCreator constructor(
    @JsonProperty("rider_info") val riderInfo: RiderInfo,
    @JsonProperty("client_details") val clientDetails: ClientDetails?,
    @JsonProperty("city_id") val cityId: Long,
    @JsonProperty("location") val location: LocationObject,
    @JsonProperty("signup_type") val signUpType: String,
    @JsonProperty("wav_multi_city_support") val isSupportWavMultiCity: Boolean,
)
