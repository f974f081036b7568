/*
 * Returns the updated rider profile with a message and an optional announcement.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.RiderProfile
import via.rider.infra.entity.announcement.Announcement
import via.rider.infra.frontend.response.BaseResponse

/**
 * Every field defaults to null, so callers check each one before showing it.
 */
data class UpdateProfileResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("message") val message: String? = null,
    @JsonProperty("announcement") val announcement: Announcement? = null,
    @JsonProperty("rider_profile") val riderProfile: RiderProfile? = null,
) : BaseResponse(uuid)
