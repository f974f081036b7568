package via.rider.repository

import android.content.Context
import via.rider.infra.repository.BaseRepository

/** Whether the rider chose not to be offered tipping after rides. */
class TippingOptOutRepository(context: Context) : BaseRepository(context, PREFS_NAME) {

    fun isTippingOptedOut(): Boolean = getBoolean(KEY_OPT_OUT, false)

    fun setTippingOptOut(optedOut: Boolean) = setBoolean(KEY_OPT_OUT, optedOut)

    private companion object {
        const val PREFS_NAME = "via.rider.repository.TIPPING"
        const val KEY_OPT_OUT = "via.rider.repository.TIPPING_OPT_OUT"
    }
}
