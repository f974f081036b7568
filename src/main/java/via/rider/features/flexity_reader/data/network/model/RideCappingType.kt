package via.rider.features.flexity_reader.data.network.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Capping type details
 */
data class RideCappingType(
    @JsonProperty("id")
    val id: String,

    @JsonProperty("display_name")
    val displayName: String?,

    @JsonProperty("sub_service_id")
    val subServiceId: String?,

    @JsonProperty("capping_period")
    val cappingPeriod: String?,

    @JsonProperty("capping_options")
    val cappingOptions: List<Int>?,

    @JsonProperty("is_active")
    val isActive: Boolean?
)
