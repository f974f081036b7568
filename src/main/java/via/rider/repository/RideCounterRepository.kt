package via.rider.repository

import android.content.Context
import via.rider.infra.repository.BaseRepository

/** The ride-credit balance last seen, and whether the "balance reached zero" notice was shown. */
class RideCounterRepository(context: Context) : BaseRepository(context, PREFS_NAME) {

    fun setLastBalanceValue(balance: Long) = setLong(KEY_LAST_BALANCE, balance)

    fun setBalanceGoesToZeroShown(shown: Boolean) = setBoolean(KEY_ZERO_SHOWN, shown)

    private companion object {
        const val PREFS_NAME = "via.rider.repository.RIDE_COUNTER"
        const val KEY_LAST_BALANCE = "via.rider.repository.LAST_BALANCE_VALUE"
        const val KEY_ZERO_SHOWN = "via.rider.repository.BALANCE_GOES_TO_ZERO_SHOWN"
    }
}
