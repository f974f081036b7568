package via.rider.features.booking_flow

import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import via.rider.start.AppStart

/**
 * M10: a city that asks riders their travel reason. In a class of its own: the reason picked is kept as the rider's last
 * one and sent with later proposal requests, which a city that asks none (ProposalsTest's) refuses.
 */
@RunWith(AppStart.Runner::class)
class TravelReasonCityTest {
    /** The booking shows its details step (the reason picked there) and Next goes on to the proposal. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun travelReasonCityBooksThroughDetailsStep() {
        System.setProperty("backend.travel_reasons", "Work,Medical appointment")
        System.setProperty("app.actions", "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;" +
            "wait:5000;tapText:Where to?;wait:2000;type:drawerContainer=Harbour Road 12;wait:3000;tapText:Harbour Road 12@1;wait:Travel reason;" +
            "tapText:Travel reason;wait:1000;tapText:Next;wait:Book ride")
        try { AppStart().start() } finally { System.clearProperty("app.actions"); System.clearProperty("backend.travel_reasons") }
        val lines = File("target/app-start/views.txt").readLines().map { it.trim() }
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Book ride") })
    }

    /** A city that books only ahead and asks the reason: the details step's Next opens the schedule step, whose Schedule proposes the time, which is booked. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun onlyAheadTravelReasonCityBooksThroughScheduleStep() {
        val settings = listOf("backend.block_on_demand" to "on", "backend.travel_reasons" to "Work,Medical appointment", "app.actions" to "wait:2000;tap:btnGetStarted;" +
            "type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000;tapText:Where to?;wait:2000;type:drawerContainer=Harbour Road 12;" +
            "wait:3000;tapText:Harbour Road 12@1;wait:Travel reason;tapText:Travel reason;wait:Travel reason: Work;tapText:Next;wait:Today;tapText:Schedule;wait:Pickup at;tapText:Book;wait:Your ride is booked")
        settings.forEach { (name, value) -> System.setProperty(name, value) }
        try { AppStart().start() } finally { settings.forEach { System.clearProperty(it.first) } }
        val lines = File("target/app-start/views.txt").readLines().map { it.trim() }
        assertTrue(lines.joinToString("\n"), lines.any { "Your ride is booked" in it })
    }
}
