/*
 * Builds a single WebVerificationRepository lazily with double-checked locking. create and
 * getInstance return the same repository.
 */
package via.rider.features.web_verification.repository

import android.content.Context
import via.rider.account.data_manager.AccountManager
import via.rider.util.ClientUtil

/** The one [WebVerificationRepository] of the app, for injection and for code outside it. */
object WebVerificationRepositoryProvider {
    /**
     * Volatile, so a repository stored inside the lock is visible to other threads' unlocked first
     * check.
     */
    @Volatile
    private var repository: WebVerificationRepository? = null

    /**
     * Returns the object itself, for callers that expect an instance accessor.
     */
    val instance: WebVerificationRepositoryProvider get() = this

    @JvmStatic
    fun create(context: Context): WebVerificationRepository = repository ?: synchronized(this) {
        // Checked again under the lock, so two threads that both pass the first check build only
        // one repository. The authentication lambda queries AccountManager on every call.
        repository ?: WebVerificationRepository(
            ClientUtil(context),
            CachedWebVerificationRepository(PersistentWebVerificationRepository(context.applicationContext)),
        ) { AccountManager.getInstance().isAccountValid() }.also { repository = it }
    }

    @JvmStatic
    fun getInstance(context: Context): WebVerificationRepository = create(context)
}
