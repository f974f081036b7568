package via.rider.repository

import com.fasterxml.jackson.annotation.JsonProperty

/** The feature toggles a booking request carries to the server. */
data class BookingFeatureToggles(
    @JsonProperty("recurring_intermodal_enabled") val isRecurringIntermodalEnabled: Boolean
)
