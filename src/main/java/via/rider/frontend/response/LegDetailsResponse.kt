/*
 * Carries the leg-details payload as an immutable Jackson-mapped data class. Each snake_case JSON
 * key binds to a nullable constructor property, and uuid is also handed to the BaseResponse
 * constructor. Nested values use directions entity types and the RequestData class from this
 * package.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.directions.CallToAction
import via.rider.frontend.entity.directions.FooterBanner
import via.rider.frontend.entity.directions.MultiLeg
import via.rider.frontend.entity.directions.MultiLegHeader
import via.rider.frontend.entity.directions.TripPrice
import via.rider.infra.frontend.response.BaseResponse

/**
 * The plural JSON key trip_prices binds to the singular-named tripPrice list. rideId keeps its
 * JSON mapping while marked deprecated, so Kotlin code that reads it gets a compiler warning.
 */
data class LegDetailsResponse (
        @JsonProperty("uuid") val uuid: String?,
        @JsonProperty("scheduled_header") val scheduledHeader: MultiLegHeader?,
        @JsonProperty("eta_header") val etaHeader: MultiLegHeader?,
        @JsonProperty("duration_header") val durationHeader: MultiLegHeader?,
        @JsonProperty("duration_sec") val durationSec: Long?,
        @JsonProperty("requested_pickup_title") val requestedPickupTitle: String?,
        @JsonProperty("requested_dropoff_title") val requestedDropoffTitle: String?,
        @JsonProperty("request_data") val requestData: RequestData?,
        @JsonProperty("call_to_action") val callToAction: CallToAction?,
        @JsonProperty("footer_banner") val footerBanner: FooterBanner?,
        @JsonProperty("legs") val legs: List<MultiLeg>?,
        @JsonProperty("trip_prices") val tripPrice: List<TripPrice>?,
        @JsonProperty("disclaimer") val disclaimer: String?,
        @Deprecated("rideId is deprecated")
        @JsonProperty("ride_id") val rideId: Long?,
        @JsonProperty("can_show_route") val canShowRoute: Boolean?
) : BaseResponse(uuid)
