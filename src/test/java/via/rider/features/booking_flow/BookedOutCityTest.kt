package via.rider.features.booking_flow

import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import via.rider.start.AppStart

/** M10's timeslot notice in a city that books only ahead, in a class of its own: after other tests of ProposalsTest in one JVM, the city's proposal is booked without the rider's Schedule (not yet run down). */
@RunWith(AppStart.Runner::class)
class BookedOutCityTest {
    /** A city that books only ahead (no v3) and is booked out for the next hour: Choose a time on the notice opens the schedule step, whose later time is proposed. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun onlyAheadCityNoticeOpensTimeslotsPicker() {
        val settings = listOf("backend.block_on_demand" to "on", "backend.unavailable_minutes" to "60", "app.actions" to "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;" +
            "type:passwordLoginView=secret1;click:toolbar_button;wait:5000;tapText:Where to?;wait:2000;type:drawerContainer=Harbour Road 12;wait:3000;tapText:Harbour Road 12@1;wait:6000;" +
            "tapText:Schedule;tapText:Choose a time;${nextDayTime()};wait:Pickup at")
        settings.forEach { (name, value) -> System.setProperty(name, value) }
        try { AppStart().start() } finally { settings.forEach { System.clearProperty(it.first) } }
        val lines = File("target/app-start/views.txt").readLines().map { it.trim() }
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Pickup at") })
    }
}
