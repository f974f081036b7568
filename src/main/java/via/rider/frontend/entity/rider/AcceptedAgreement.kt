/*
 * Holds one accepted agreement, its id and its signing time, read and written under the same
 * snake_case JSON keys.
 */
package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

data class AcceptedAgreement @JsonCreator constructor(
    @JsonProperty("agreement_id")
    @get:JsonProperty("agreement_id")
    val agreementId: String,

    @JsonProperty("signed_ts")
    @get:JsonProperty("signed_ts")
    val signedTimestamp: Long
) : Serializable
