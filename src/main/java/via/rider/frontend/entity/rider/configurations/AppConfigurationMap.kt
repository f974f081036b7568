package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class AppConfigurationMap(
    @JsonProperty("swap_first_last_names") val swapFirstLastNames: Boolean? = null,
    /** Sub-service ids by key, all the app configuration makes available. */
    @JsonProperty("sub_service_config") val subServiceConfig: Map<String, String>? = null,
) : Serializable {
    fun shouldSwapFirstLastNames(): Boolean = swapFirstLastNames == true
}
