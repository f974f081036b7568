/*
 * Concession setting parsed by Jackson; either JSON field may be absent.
 */
package via.rider.frontend.entity.concession

import androidx.compose.runtime.internal.StabilityInferred
import com.fasterxml.jackson.annotation.JsonProperty

@StabilityInferred(parameters = 1)
data class ConcessionToggle(
    @JsonProperty("show_on_map") val showOnMap: Boolean?,
    @JsonProperty("concession_id") val concessionId: Int?
) {

    fun canShowOnMap() : Boolean {
        // Needs show_on_map true and concession_id present; (true, null) gives false.
        return showOnMap != null && showOnMap && concessionId != null
    }

}
