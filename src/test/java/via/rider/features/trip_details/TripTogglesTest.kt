package via.rider.features.trip_details

import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import via.rider.backend.BackendStandIn
import via.rider.start.AppStart

/**
 * A city that turns on the trip's toggles (the upcoming-rides banner, changing the passengers of a waiting ride, up to 4): the rider
 * searches, gets the proposal and books the ride as in a city without them; back on the home search, the banner lists
 * the booked ride by its destination, which, accepted with its driver on the way, opens the ride's drawer (driver, van and plate), whose passenger chip asks the price for 2 passengers, confirmed; its options
 * cancel the ride, confirmed, on the backend, close the drawer and load the banner's rides anew. The start command's replay.
 */
@RunWith(AppStart.Runner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TripTogglesTest {
    @Test
    fun cityWithTripTogglesBooksARide() {
        val settings = mapOf("backend.upcoming_rides_banner" to "on", "backend.edit_ride_in_wfr" to "on", "backend.max_passengers" to "4")
        settings.forEach { (k, v) -> System.setProperty(k, v) }
        System.setProperty("app.actions", "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;" +
            "click:toolbar_button;wait:5000;tapText:Where;wait:2000;type:drawerContainer=Harbour;wait:3000;tapText:Harbour@1;wait:6000;tapText:Book;wait:6000;tapText:Done;wait:5000;tapText:Your trip to Harbour;wait:5000;" +
            "tapText:change passengers@1;wait:4000;tapText:Add@1;wait:1000;tapText:Update;wait:5000;tapText:Confirm;wait:8000;tapText:More options;wait:2000;tapText:Cancel ride;wait:3000;tapText:Cancel ride@2;wait:5000")
        try { AppStart().start() } finally { (settings.keys + "app.actions").forEach { System.clearProperty(it) } }
        val shown = File("target/app-start/views.txt").readLines().filter { "compose \"" in it }.map { it.trim() }
        val requests = BackendStandIn.requests
        assertTrue(requests.toString(), "POST /ops/rider/ride/edit/estimate" in requests)
        assertTrue(requests.toString(), "POST /ops/rider/ride/edit/confirm" in requests)
        assertTrue(requests.toString(), "GET /ops/rider/rides" in requests.dropWhile { it != "POST /ops/rider/proposal/prescheduled/recurring/cancel" })
        assertTrue(shown.joinToString(), shown.none { it.startsWith("compose \"Sam\"") || it.startsWith("compose \"VAN 2121\"") })
    }
}
