/*
 * Stores the rider ID and auth token in encrypted preferences and reads them back as a RIDER
 * WhoAmI. It also announces rider switches through a SharedFlow. Credentials count as present only
 * when the stored ID is non-zero and a token exists. saveCredentials compares the stored ID with
 * the new one and emits an event unless the same non-zero ID is saved again. The public getters
 * only delegate to private ones.
 */
package via.rider.repository

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import via.rider.frontend.entity.auth.AccountType
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.Optional

/**
 * Handles the rider ID and authentication token.
 */
class CredentialsRepository(private val context: Context) : BaseEncryptedRepository(context, ACCOUNT_PREFS) {

    data class UserChangedEvent(
        val riderId: Long,
        val authToken: String,
        val previousRiderId: Long?,
    )

    /**
     * Replay 0 with one extra buffer slot: tryEmit does not suspend, events sent with no
     * subscriber are dropped, and late subscribers never see past switches.
     */
    private val _userChangedFlow = MutableSharedFlow<UserChangedEvent>(0, 1)
    val userChangedFlow: SharedFlow<UserChangedEvent> = _userChangedFlow.asSharedFlow()

    /**
     * Routes this repository's preference setup through the encrypted path, including the one-time
     * migration.
     */
    override fun initSharedPreferences(context: Context, prefName: String): SharedPreferences {
        return initEncryptedPreferences(context, prefName)
    }

    private fun getCredentialsInternal(): Optional<WhoAmI> {
        val riderId = getRiderIdInternal()
        val authToken = getString(AUTH_TOKEN, null)

        // A rider ID of 0 is the default read back when none is stored, so it means "no rider".
        return if (riderId == 0L || authToken == null) {
            LOGGER.warning("auth credentials not found")
            Optional.empty()
        } else {
            LOGGER.debug("auth credentials found")
            Optional.of(
                WhoAmI(
                    AccountType.RIDER,
                    riderId,
                    authToken,
                ),
            )
        }
    }

    private fun getCredentialsOrNullInternal(): WhoAmI? {
        val credentials = getCredentialsInternal()
        return if (credentials.isPresent) credentials.get() else null
    }

    private fun getRiderIdInternal(): Long {
        return getLong(RIDER_ID, 0)
    }

    fun getCredentials(): Optional<WhoAmI> {
        return getCredentialsInternal()
    }

    fun getCredentialsOrNull(): WhoAmI? {
        return getCredentialsOrNullInternal()
    }

    fun getRiderId(): Long {
        return getRiderIdInternal()
    }

    fun saveCredentials(riderId: Long, authToken: String) {
        LOGGER.debug("saving new credentials")

        // Read the currently saved rider ID BEFORE updating
        val previousRiderId = getRiderIdInternal()

        // Only saving the same rider again does not count as a user change
        val hasUserChanged = !(previousRiderId != 0L && previousRiderId == riderId)

        // Update credentials
        setLong(RIDER_ID, riderId)
        setString(AUTH_TOKEN, authToken)

        // Emit the change event AFTER saving the new credentials
        if (hasUserChanged) {
            LOGGER.info("User changed from $previousRiderId to $riderId, emitting user change event")
            // The boolean result is ignored, so an event is lost if a slow subscriber still holds
            // the single buffer slot.
            _userChangedFlow.tryEmit(
                UserChangedEvent(
                    riderId = riderId,
                    authToken = authToken,
                    previousRiderId = if (previousRiderId == 0L) null else previousRiderId,
                ),
            )
        } else {
            LOGGER.debug("Same user credentials saved ($riderId), not emitting user change event")
        }
    }

    companion object {
        private val LOGGER = ViaLogger.getLogger(CredentialsRepository::class.java)
        private const val ACCOUNT_PREFS = "via.rider.repository.ACCOUNT_PREFS"
        private const val RIDER_ID = "via.rider.repository.RIDER_ID"
        private const val AUTH_TOKEN = "via.rider.repository.AUTH_TOKEN"
    }
}
