package via.rider.frontend.error

import via.rider.infra.entity.announcement.Announcement
import via.rider.infra.frontend.error.APIError

/**
 * A server error whose message is written for the rider and is shown as it came.
 */
open class TException(
    message: String?,
    frontendError: String? = null,
    announcement: Announcement? = null,
    uuid: String? = null,
) : APIError(message, frontendError, announcement, uuid)
