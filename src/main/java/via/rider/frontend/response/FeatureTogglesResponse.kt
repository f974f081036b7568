package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

/** The toggles of the city; a missing one stays null. */
data class FeatureTogglesResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("allow_prescheduling_rides") val allowPreschedulingRides: Boolean? = null,
    @JsonProperty("prescheduling_v3_enabled") val preschedulingV3Enabled: Boolean? = null,
    @JsonProperty("block_on_demand_booking") val blockOnDemandBooking: Boolean? = null,
    @JsonProperty("allow_kiosk_booking") val allowKioskBooking: Boolean? = null,
    @JsonProperty("plus_one_types_enabled") val plusOneTypesEnabled: Boolean? = null,
    @JsonProperty("show_poi_overlay") val showPoiOverlay: Boolean? = null,
    @JsonProperty("pickup_and_dropoff_notes_enabled") val pickupAndDropoffNotesEnabled: Boolean? = null,
    @JsonProperty("show_travel_reason_popup") val showTravelReasonPopup: Boolean? = null,
    @JsonProperty("google_proxy_enabled") val googleProxyEnabled: Boolean? = null,
    @JsonProperty("add_extra_passenger_step_allowed") val addExtraPassengerStepAllowed: Boolean? = null,
    @JsonProperty("verify_with_3ds") val verifyWith3ds: Boolean? = null,
    @JsonProperty("show_driver_info_in_wait_for_ride") val showDriverInfoInWaitForRide: Boolean? = null,
    @JsonProperty("auto_renew_with_default_pm_enabled") val autoRenewWithDefaultPMEnabled: Boolean? = null,
    @JsonProperty("auto_refill_with_default_pm_enabled") val autoRefillWithDefaultPMEnabled: Boolean? = null,
    @JsonProperty("show_additional_support_options") val showAdditionalSupportOptions: Boolean? = null,
    @JsonProperty("hide_login_with_password") val hideLoginWithPassword: Boolean? = null,
    @JsonProperty("max_num_of_cc") val maxNumOfCC: Int? = null,
    @JsonProperty("max_allowed_passengers_count") val maxAllowedPassengersCount: Int? = null,
    @JsonProperty("block_edit_recurring_rides") val blockEditRecurringRides: Boolean? = null,
) : BaseResponse(uuid)
