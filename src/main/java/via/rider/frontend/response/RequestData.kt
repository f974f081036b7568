/*
 * Holds the origin and destination address strings under their snake_case JSON keys, both
 * nullable.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty

data class RequestData (
        @JsonProperty("origin_address") val originAddress: String?,
        @JsonProperty("destination_address") val destinationAddress: String?
)
