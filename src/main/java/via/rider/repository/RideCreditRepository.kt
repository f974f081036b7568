package via.rider.repository

import android.content.Context
import via.rider.infra.repository.BaseRepository

/** The ride-credit screen's purchase state, kept while a purchase is in process even if the screen goes away. */
class RideCreditRepository private constructor(context: Context) :
    BaseRepository(context, "via.rider.repository.RIDE_CREDIT") {

    fun isPurchaseInProcess(): Boolean = getBoolean(KEY_PURCHASE_IN_PROCESS, false)

    fun setPurchaseInProcess(inProcess: Boolean) = setBoolean(KEY_PURCHASE_IN_PROCESS, inProcess)

    fun clear() = drop()

    companion object {
        private const val KEY_PURCHASE_IN_PROCESS = "purchase_in_process"
        @Volatile private var instance: RideCreditRepository? = null

        @JvmStatic
        fun getInstance(context: Context): RideCreditRepository =
            instance ?: synchronized(this) { instance ?: RideCreditRepository(context.applicationContext).also { instance = it } }
    }
}
