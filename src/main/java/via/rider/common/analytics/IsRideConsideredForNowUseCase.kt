package via.rider.common.analytics

import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/** A ride counts as "now" (not a pre-booking) when it has no start time or starts within the next few minutes. */
class IsRideConsideredForNowUseCase @Inject constructor() {
    fun execute(startTime: Date?): Boolean =
        startTime == null || startTime.time - System.currentTimeMillis() <= NOW_THRESHOLD_MILLIS

    operator fun invoke(startTime: Date?): Boolean = execute(startTime)

    private companion object {
        val NOW_THRESHOLD_MILLIS = TimeUnit.MINUTES.toMillis(15)
    }
}
