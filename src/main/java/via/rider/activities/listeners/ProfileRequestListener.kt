package via.rider.activities.listeners

import via.rider.frontend.response.UpdateProfileResponse
import via.rider.infra.frontend.error.APIError

/** The outcome of a profile update (ProfileUtils.updateRiderProfile): exactly one of the two is called. */
interface ProfileRequestListener {
    fun onSuccess(response: UpdateProfileResponse)

    fun onError(error: APIError)
}
