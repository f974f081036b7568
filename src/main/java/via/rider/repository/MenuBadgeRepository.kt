/*
 * Stores the prescheduled rides count: the single instance registers itself on the default
 * EventBus when created, and each PrescheduledRidesCountEvent it then receives overwrites the
 * stored count.
 */
package via.rider.repository

import android.content.Context
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import via.rider.eventbus.event.PrescheduledRidesCountEvent
import via.rider.infra.repository.BaseRepository

/** Counts shown as badges in the side menu, kept up to date from the app's event bus. */
class MenuBadgeRepository private constructor(context: Context) :
    BaseRepository(context, "via.rider.repository.MENU_BADGES") {

    /**
     * Reads 0 until a count has been stored.
     */
    val prescheduledRidesCount: Int
        get() = getInt(KEY_PRESCHEDULED_RIDES_COUNT, 0)

    @Subscribe
    fun onPrescheduledRidesCount(event: PrescheduledRidesCountEvent) = setInt(KEY_PRESCHEDULED_RIDES_COUNT, event.count)

    companion object {
        private const val KEY_PRESCHEDULED_RIDES_COUNT = "prescheduled_rides_count"
        @Volatile private var instance: MenuBadgeRepository? = null

        @JvmStatic
        fun getInstance(context: Context): MenuBadgeRepository = instance ?: synchronized(this) {
            instance ?: MenuBadgeRepository(context.applicationContext).also {
                // Registration happens inside the lock, before the instance is published, so it
                // registers only once.
                EventBus.getDefault().register(it)
                instance = it
            }
        }
    }
}
