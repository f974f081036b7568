package via.rider.features.home_search_screen

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import via.rider.start.AppStart
import via.rider.viewmodel.mapactivity.ReadyForBookingState

/**
 * The home search drawer, which the home map shows once its map is ready (the rider logged in on the backend stand-in),
 * lists the backend's results for a destination typed into it; the result chosen, the drawer shows the backend's
 * proposal for the ride from the rider's location there. The start command's replay, as a rider would do it.
 */
@RunWith(AppStart.Runner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeSearchDrawerTest {
    @Test
    fun typedDestinationListsResultsAndItsProposal() {
        System.setProperty("app.actions", "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;" +
            "click:toolbar_button;wait:5000;tapText:Where;wait:2000;type:drawerContainer=Harbour;wait:3000;tapText:Harbour@1;wait:6000")
        try { AppStart().start() } finally { System.clearProperty("app.actions") }
        // The first result row was there to tap (tapText fails otherwise); the drawer now shows the proposal.
        val shown = File("target/app-start/views.txt").readLines().filter { "compose \"" in it }.map { it.trim() }
        assertTrue(shown.joinToString(), shown.any { it.startsWith("compose \"Book ride") } && shown.any { it.startsWith("compose \"Pickup at") })
    }

    /** A pickup and dropoff ready for booking match the name the older screens use for that state, also when Ready is met first. */
    @Test
    fun readyForBookingIsReadyWhenReadyIsTouchedFirst() {
        val ready = ReadyForBookingState.Ready
        assertEquals(ready, ReadyForBookingState.ReadyForBooking)
    }
}
