package via.rider.account.data_manager

import via.rider.features.authentication.domain.AuthenticationServiceLocator
import via.rider.frontend.entity.rider.RiderProfile
import via.rider.frontend.response.GetAccountResponse

/** Values read from the stored account for requests and payment clients. */
object AccountDataHelper {
    @JvmStatic
    fun getAccountData(accountManager: AccountManager): GetAccountResponse? = accountManager.getData().value

    @JvmStatic
    fun getEmail(accountManager: AccountManager): String? =
        accountManager.getData().value?.riderAccount?.riderProfile?.contact?.email

    /** The email payment clients are set up with. */
    @JvmStatic
    fun buildAccountData(accountManager: AccountManager): String? = getEmail(accountManager)

    /** The id of the stored account, which is the logged-in rider's id; null without an account. */
    @JvmStatic
    fun getAccountId(accountManager: AccountManager): String? =
        accountManager.getData().value?.let { AuthenticationServiceLocator.getService().getUserId() }
}

/** The stored rider profile; null without an account. */
fun getRiderProfile(accountManager: AccountManager): RiderProfile? = accountManager.getData().value?.riderAccount?.riderProfile
