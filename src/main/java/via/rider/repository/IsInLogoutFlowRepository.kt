/*
 * Keeps one boolean flag, false until set, in its own preferences file behind one shared instance.
 */
package via.rider.repository

import android.content.Context
import via.rider.infra.repository.BaseRepository

/** Whether a logout is under way, so that errors of requests it cancels are not reported. */
class IsInLogoutFlowRepository private constructor(context: Context) : BaseRepository(context, PREFS_NAME) {

    fun isInLogoutFlow(): Boolean = getBoolean(KEY_IN_LOGOUT_FLOW, false)

    fun setInLogOutFlow(inLogoutFlow: Boolean) = setBoolean(KEY_IN_LOGOUT_FLOW, inLogoutFlow)

    companion object {
        private const val PREFS_NAME = "via.rider.repository.LOGOUT_FLOW"
        private const val KEY_IN_LOGOUT_FLOW = "via.rider.repository.IS_IN_LOGOUT_FLOW"

        @Volatile
        private var instance: IsInLogoutFlowRepository? = null

        @JvmStatic
        fun getInstance(context: Context): IsInLogoutFlowRepository =
            instance ?: synchronized(this) {
                // Double-checked locking on the volatile field makes concurrent first calls create
                // one instance; the application context is kept so no activity is held, with the
                // given context used if it is null.
                instance ?: IsInLogoutFlowRepository(context.applicationContext ?: context).also { instance = it }
            }
    }
}
