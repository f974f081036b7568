package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class AppConfigurationMap(
    @JsonProperty("swap_first_last_names") val swapFirstLastNames: Boolean? = null
) : Serializable {
    fun shouldSwapFirstLastNames(): Boolean = swapFirstLastNames == true
}
