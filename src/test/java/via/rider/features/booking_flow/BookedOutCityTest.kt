package via.rider.features.booking_flow

import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import via.rider.start.AppStart

/** M10's timeslot notice, in a class of its own: after the other tests of ProposalsTest or MapJobsTest in one sandbox, no notice shows (not yet run down). */
@RunWith(AppStart.Runner::class)
class BookedOutCityTest {
    /** A city booked out for the next hour answers a ride now with its notice; Choose a time opens the schedule step, then the timeslots picker, whose later time is proposed. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bookedOutCityNoticeOpensTimeslotsPicker() {
        val settings = listOf("backend.prescheduling" to "on", "backend.unavailable_minutes" to "60", "app.actions" to "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;" +
            "type:passwordLoginView=secret1;click:toolbar_button;wait:5000;tapText:Where to?;wait:2000;type:drawerContainer=Harbour Road 12;wait:3000;tapText:Harbour Road 12@1;wait:6000;" +
            "tapText:Choose a time;wait:5000;swipe:-44:Today;wait:3000;tapText:M;wait:Schedule;swipe:-60:daysPicker;wait:3000;tapText:Schedule;wait:Pickup at")
        settings.forEach { (name, value) -> System.setProperty(name, value) }
        try { AppStart().start() } finally { settings.forEach { System.clearProperty(it.first) } }
        val lines = File("target/app-start/views.txt").readLines().map { it.trim() }
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Pickup at") })
    }

    /** A city that books only ahead (no v3) and is booked out for the next hour: Choose a time on the notice opens the schedule step, then the picker, whose later time is proposed. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun onlyAheadCityNoticeOpensTimeslotsPicker() {
        val settings = listOf("backend.block_on_demand" to "on", "backend.unavailable_minutes" to "60", "app.actions" to "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;" +
            "type:passwordLoginView=secret1;click:toolbar_button;wait:5000;tapText:Where to?;wait:2000;type:drawerContainer=Harbour Road 12;wait:3000;tapText:Harbour Road 12@1;wait:6000;" +
            "tapText:Set time;tapText:Choose a time;swipe:-44:Today;wait:3000;tapText:M;swipe:-60:daysPicker;wait:3000;tapText:Schedule;wait:Pickup at")
        settings.forEach { (name, value) -> System.setProperty(name, value) }
        try { AppStart().start() } finally { settings.forEach { System.clearProperty(it.first) } }
        val lines = File("target/app-start/views.txt").readLines().map { it.trim() }
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Pickup at") })
    }
}
