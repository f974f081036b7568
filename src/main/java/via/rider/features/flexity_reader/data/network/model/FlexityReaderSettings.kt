/*
 * Models the settings block of the settings response; every property is nullable, so keys absent
 * from the JSON bind as null and readers must handle that. Property names differ from the JSON
 * keys in several places, such as requiredAppVersion for rider_android_minimum_version_required,
 * so a search by key must go through the annotations.
 */
package via.rider.features.flexity_reader.data.network.model

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.services.FlexitySubServiceEntity

/**
 * Sub-service entries reuse FlexitySubServiceEntity from the frontend entity package rather than a
 * type from this model package.
 */
data class FlexityReaderSettings(
    @param:JsonProperty("city_id")
    val cityId: Int?,
    @param:JsonProperty("proposal_options")
    val proposalOptions: List<ProposalOption>?,
    @param:JsonProperty("rider_agreements")
    val riderAgreements: List<RiderAgreement>?,
    @param:JsonProperty("detailed_sub_services")
    val detailedSubServices: List<FlexitySubServiceEntity>?,
    @param:JsonProperty("capping_types")
    val cappingTypes: List<RideCappingType>?,
    @param:JsonProperty("url_format_for_external_support_portal")
    val urlFormatForExternalSupportPortal: String?,
    @param:JsonProperty("external_support_url")
    val showUrlForExternalSupport: Boolean?,
    @param:JsonProperty("working_days")
    val workingDays: List<WorkingDay>?,
    @param:JsonProperty("rider_android_minimum_version_required")
    val requiredAppVersion: String?,
    @param:JsonProperty("rider_android_minimum_version_recommended")
    val recommendedAppVersion: String?,
    @param:JsonProperty("currency")
    val currency: String?,
    @param:JsonProperty("country")
    val country: String?,
    @param:JsonProperty("require_a2p_compliance")
    val requireA2pCompliance: Boolean?,
    @param:JsonProperty("show_rider_location_categories")
    val showRiderLocationCategories: Boolean?,
)
