package via.rider.features.booking_details

import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import via.rider.start.AppStart

/**
 * M10: the home booking-details drawer. In a class of its own: run after TravelReasonCityTest's bookings in one JVM, its
 * booking's confirmation did not show (alone it does).
 */
@RunWith(AppStart.Runner::class)
class BookingDetailsDrawerTest {
    /**
     * An only-ahead city asking the reason: with the time chosen in the schedule step, the rider cancels the proposal and
     * chooses another destination; the home booking-details drawer asks the reason, and its Next proposes the chosen time at once (no schedule step), which is booked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun onlyAheadTravelReasonCityAsksNextDestinationsReasonInDetailsDrawer() {
        val settings = listOf("backend.block_on_demand" to "on", "backend.travel_reasons" to "Work,Medical appointment", "app.actions" to "wait:2000;tap:btnGetStarted;" +
            "type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000;tapText:Where to?;wait:2000;type:drawerContainer=Harbour Road 12;" +
            "wait:3000;tapText:Harbour Road 12@1;wait:Travel reason;tapText:Travel reason;wait:Travel reason: Work;tapText:Next;wait:Today;tapText:Schedule;wait:Pickup at;" +
            "back;wait:Cancel your ride request?;tapText:Yes;tapText:Where to?;wait:2000;type:drawerContainer=Park Avenue 5;wait:3000;tapText:Park Avenue 5@1;wait:Travel reason;tapText:Travel reason;" +
            "swipe:-60:travelReasonsWheelPicker;wait:Travel reason: Medical appointment;tapText:Next;wait:Pickup at;tapText:Book;wait:Your ride is booked")
        settings.forEach { (name, value) -> System.setProperty(name, value) }
        try { AppStart().start() } finally { settings.forEach { System.clearProperty(it.first) } }
        val lines = File("target/app-start/views.txt").readLines().map { it.trim() }
        assertTrue(lines.joinToString("\n"), lines.any { "Your ride is booked" in it })
    }
}
