/*
 * Sends the rider's consent choices to the server as a profile update. It rebuilds the profile
 * from the cached account, keeps the current name and contact, replaces only the data tracking
 * policy with the given map, and logs whether the update succeeded or failed.
 */
package via.rider.features.consent_manager.usecase

import android.content.Context

import java.util.HashMap

import via.rider.account.data_manager.AccountManager
import via.rider.activities.RiderActivity
import via.rider.activities.listeners.ProfileRequestListener
import via.rider.frontend.entity.rider.RiderProfileBuilder
import via.rider.frontend.response.UpdateProfileResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.util.ProfileUtils

/**
 * When onComplete is given, it runs once per failed updateConsents call: when the account is
 * missing and on error.
 */
class ConsentProfileUpdater(private val onComplete: (() -> Unit)?) {
    val logger = ViaLogger.getLogger(this::class.java)

    fun updateConsents(
        context: Context,
        riderConsentResult: HashMap<String, String>
    ) {
        val cachedAccountResponse = AccountManager.getInstance().getData().accountResponse
        if (cachedAccountResponse == null) {
            logger.warning("Profile NOT Updated for Consents, no account response")
            onComplete?.invoke()
            return
        }
        // If the account has no rider profile, name and contact are passed as null.
        val riderProfile = cachedAccountResponse.riderAccount?.riderProfile

        // The context is cast to RiderActivity, so callers must pass one; any other context throws
        // ClassCastException.
        ProfileUtils.updateRiderProfile(
            context as RiderActivity,
            RiderProfileBuilder.build(
                name = riderProfile?.name,
                contact = riderProfile?.contact,
                dataTrackingPolicy = riderConsentResult
            ),
            object : ProfileRequestListener {
                override fun onSuccess(response: UpdateProfileResponse) {
                    logger.debug("Profile Updated for Consents")
                }

                override fun onError(error: APIError) {
                    logger.warning("Profile NOT Updated for Consents", error)
                    onComplete?.invoke()
                }
            }
        )
    }
}
