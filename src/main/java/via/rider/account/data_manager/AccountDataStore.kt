package via.rider.account.data_manager

import android.content.Context
import via.rider.frontend.response.GetAccountResponse
import via.rider.repository.BaseEncryptedRepository

/** The last account response, kept in encrypted preferences so it survives restarts. */
class AccountDataStore(context: Context) : BaseEncryptedRepository(context, PREFS_NAME) {

    override fun initSharedPreferences(context: Context, prefName: String) = initEncryptedPreferences(context, prefName)

    fun getCachedAccount(): GetAccountResponse? = getObject(KEY_ACCOUNT, GetAccountResponse::class.java)

    fun saveAccount(account: GetAccountResponse) = saveObject(KEY_ACCOUNT, account)

    /** True when a stored account holds a rider account. */
    fun isValid(): Boolean = getCachedAccount()?.riderAccount != null

    private companion object {
        const val PREFS_NAME = "via.rider.account.ACCOUNT_DATA"
        const val KEY_ACCOUNT = "via.rider.account.GET_ACCOUNT_RESPONSE"
    }
}
