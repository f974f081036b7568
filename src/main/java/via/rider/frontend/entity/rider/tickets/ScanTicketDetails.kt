/*
 * Holds one name and value pair read from the JSON keys "name" and "value".
 */
package via.rider.frontend.entity.rider.tickets

import com.fasterxml.jackson.annotation.JsonProperty

data class ScanTicketDetails(
    @JsonProperty("name")
    val name: String,
    @JsonProperty("value")
    val value: String
)
