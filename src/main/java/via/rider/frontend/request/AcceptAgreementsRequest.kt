/*
 * A Jackson body that pairs an id with accepted agreements under snake_case names; null defaults
 * plus JvmOverloads let Java callers omit trailing arguments.
 */
package via.rider.frontend.request

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.AppEventAcceptedAgreements

data class AcceptAgreementsRequest @JvmOverloads constructor(
        @JsonProperty("id") val id: String? = null,
        @JsonProperty("accepted_agreements") val acceptAgreements:
        AppEventAcceptedAgreements? = null
) {
    override fun toString(): String = "EventInfo(id=$id, acceptAgreements=$acceptAgreements)"
}
