/*
 * Keeps the rider's id and auth token in an encrypted shared-preferences file and rebuilds a
 * WhoAmI from them when asked. Saving credentials and successfully reading them both set the
 * new-user flag to false. That flag reads as true until something stores false. Credentials count
 * as missing when the stored id is 0 or the token is absent.
 */
package via.rider.account

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton
import javax.inject.Inject
import android.content.Context
import android.content.SharedPreferences

import via.rider.frontend.entity.auth.AccountType
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.Optional
import via.rider.repository.BaseEncryptedRepository

@Singleton
class AccountRepository @Inject constructor(@ApplicationContext context: Context?) :
    BaseEncryptedRepository(context!!, "via.rider.repository.ACCOUNT_PREFS") {

    fun saveCredentials(riderId: Long, authToken: String?) {
        logger.debug("saving new credentials")
        setNewUser(false)

        setLong("via.rider.repository.RIDER_ID", riderId)
        setString("via.rider.repository.AUTH_TOKEN", authToken)
    }

    /**
     * Overridden so the preferences behind this repository are created by
     * initEncryptedPreferences.
     */
    override fun initSharedPreferences(context: Context, prefName: String): SharedPreferences {
        return initEncryptedPreferences(context, prefName)
    }

    fun getCredentials(): Optional<WhoAmI>
    {
        val riderId = getLong("via.rider.repository.RIDER_ID", 0L)
        val authToken = getString("via.rider.repository.AUTH_TOKEN", null)

        // Zero is the default when no id was stored, so a saved id of 0 reads back the same as no
        // credentials.
        if (riderId == 0L || authToken == null) {
            logger.warning("auth credentials not found")
            return Optional.empty()
        }
        logger.debug("auth credentials found")
        setNewUser(false)
        val accountType = AccountType.RIDER
        return Optional.of(WhoAmI(accountType, riderId, authToken))
    }

    val credentials: Optional<WhoAmI>
        @JvmName("credentials") get() = getCredentials()

    fun setNewUser(isNewUser: Boolean) {
        setBoolean("via.rider.repository.NEW_USER", isNewUser)
    }

    /**
     * Defaults to true, so a fresh install counts as new until a save or a successful read stores
     * false.
     */
    fun isNewUser(): Boolean = getBoolean("via.rider.repository.NEW_USER", true)

    companion object {
        private val logger = ViaLogger.getLogger(
            AccountRepository::class.java
        )
    }

}
