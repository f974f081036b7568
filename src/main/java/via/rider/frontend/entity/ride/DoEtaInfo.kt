/*
 * Wraps a single nullable flag, so null (key not sent) stays distinct from false.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class DoEtaInfo(
    @JsonProperty("is_do_eta_predicated_by_algo") val isDoEtaPredicatedByAlgo: Boolean? = null
) : Serializable
