/*
 * Picks the display name for the subscription pass: the account's menu name when it is present and
 * non-empty, otherwise a localized default string.
 */
package via.rider.util

import android.text.TextUtils
import hinwech.neumunster.R
import via.rider.ViaRiderApplication
import via.rider.frontend.response.GetAccountResponse

object ViapassNameProvider {
    @JvmStatic
    fun getViapassName(accountResponse: GetAccountResponse): String {
        val localResources = ViaRiderApplication.getInstance2().localizedResources
        // Any exception while reading the response also falls back to the default string.
        return try {
            val menuName = accountResponse.buySubscriptionInfo?.menuName
            if (menuName.isNullOrEmpty()) {
                localResources.getString(R.string.default_viapass_name)
            } else menuName
        } catch (e: Exception) {
            localResources.getString(R.string.default_viapass_name)
        }
    }
}
