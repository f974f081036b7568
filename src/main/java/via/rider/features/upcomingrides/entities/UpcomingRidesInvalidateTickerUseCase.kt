package via.rider.features.upcomingrides.entities

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import via.rider.features.common.drawer.DrawerScreen
import via.rider.features.home_search_screen.HomeSearchDrawerScreen

/**
 * Ticks at once and then every [intervalMillis] while collected, so the upcoming rides are
 * reloaded while the banner can be seen.
 */
class UpcomingRidesInvalidateTickerUseCase(private val intervalMillis: Long = 60_000L) {
    operator fun invoke(): Flow<Unit> = flow {
        while (true) {
            emit(Unit)
            delay(intervalMillis)
        }
    }

    /** The banner sits above the home search drawer only. */
    fun isUpcomingRideVisibleOnDrawerScreen(screen: DrawerScreen?): Boolean = screen is HomeSearchDrawerScreen
}
