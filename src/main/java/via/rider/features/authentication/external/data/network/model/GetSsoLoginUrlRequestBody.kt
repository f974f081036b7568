/*
 * Jackson-mapped body with snake_case keys city_id, client_details and integration_name; the
 * @JsonCreator constructor also lets Jackson build it back from JSON.
 */
package via.rider.features.authentication.external.data.network.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.clientinfo.ClientDetails

data class GetSsoLoginUrlRequestBody
@JsonCreator
constructor(
  @JsonProperty("city_id") val cityId: Long,
  @JsonProperty("client_details") val clientDetails: ClientDetails,
  @JsonProperty("integration_name") val integrationName: String,
)
