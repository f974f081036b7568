/*
 * Holds the answer to deleting an account. Its announcement is null when the server sent none.
 */
package via.rider.frontend.response.account

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.entity.announcement.Announcement
import via.rider.infra.frontend.response.BaseResponse

data class DeleteAccountResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("delete_account_announcement") val deleteAccountAnnouncement: Announcement? = null,
) : BaseResponse(uuid)
