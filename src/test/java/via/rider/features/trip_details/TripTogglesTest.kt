package via.rider.features.trip_details

import android.database.sqlite.SQLiteDatabase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import via.rider.start.AppStart

/**
 * A city that turns on the trip's toggles (the upcoming-rides banner, changing the passengers of a waiting ride, up to 4): the rider
 * searches, gets the proposal and books the ride as in a city without them; back on the home search, the banner lists
 * the booked ride by its destination, which, accepted with its driver on the way, opens the ride's drawer (driver, van and plate), whose passenger chip asks the price for 2 passengers, confirmed;
 * its driver's call button asks "Call your driver?", whose Call sends the dial intent; its options cancel the ride, confirmed for the city's fee (the confirmation
 * tells the fee's explanation), on the backend, tell the rider "Your ride was cancelled", put the home search
 * in the drawer's place and load the banner's rides anew.
 * The start command's replay; the drawer comes with the heartbeat after the banner's tap (up to its 10 s pace), so the tap waits 15 s.
 */
@RunWith(AppStart.Runner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TripTogglesTest {
    @Test
    fun cityWithTripTogglesBooksARide() {
        val run = runTrip(mapOf("backend.upcoming_rides_banner" to "on", "backend.edit_ride_in_wfr" to "on", "backend.max_passengers" to "4", "backend.cancellation_fee" to "2.50"),
            "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;" +
            "click:toolbar_button;wait:5000;tapText:Where;wait:2000;type:drawerContainer=Harbour;wait:3000;tapText:Harbour@1;wait:6000;tapText:Book;wait:6000;tapText:Done;wait:5000;tapText:Your trip to Harbour;wait:15000;" +
            "swipe:-150:drawerContainer;wait:2000;tapText:change passengers@1;wait:4000;tapText:Add@1;wait:1000;tapText:Update;wait:5000;tapText:Confirm;wait:8000;tapText:Call driver;wait:2000;tapText:Call;wait:2000;tapText:More options;wait:2000;tapText:Cancel ride;wait:costs a \$2.50 cancellation fee;tapText:Cancel ride | \$2.50;wait:Your ride was cancelled;wait:5000")
        val (shown, requests) = run.shown to run.requests
        val out = run.out
        assertTrue(out, "after tapText:Call driver: dialog Call your driver?" in out)
        assertTrue(out, "waiting for another app: Intent { act=android.intent.action.DIAL dat=tel:" in out)
        assertTrue(requests.toString(), "POST /ops/rider/ride/edit/estimate" in requests)
        assertTrue(requests.toString(), "POST /ops/rider/ride/edit/confirm" in requests)
        assertTrue(requests.toString(), "GET /ops/rider/rides" in requests.dropWhile { it != "POST /ops/rider/proposal/prescheduled/recurring/cancel" })
        assertTrue(shown.joinToString(), shown.none { it.startsWith("compose \"Sam\"") || it.startsWith("compose \"VAN 2121\"") })
        assertTrue(shown.joinToString(), shown.any { it.startsWith("compose \"Where to?\"") })
    }

    /** A ride booked from the home search, then time passing in a city with the given settings: what the screens show, and the backend's requests. */
    private fun bookThen(settings: Map<String, String>, steps: String): Pair<List<String>, List<String>> =
        runTrip(settings, "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000;" +
            "tapText:Where to?;wait:2000;type:drawerContainer=Harbour Road 12;wait:3000;tapText:Harbour Road 12@1;wait:6000;tapText:Book;wait:6000;tapText:Done;wait:3000;$steps").let { it.screen to it.requests }

    /** T12: once the ride is over the rider is asked to rate it and tip, with the post-ride data the backend gives for the ride; Back asks to leave without rating, No keeps the rating; five stars, a comment typed into its box, a tip ($0.30, an amount of 0.3 in dollars) and Submit send both. */
    @Test
    fun finishedRideAsksForRating() {
        val (shown, requests) = bookThen(emptyMap(), "clock:+40m;wait:How was your ride?;back;wait:Leave without rating;tapText:No;tap:ivRateFive@1;wait:3000;tap:tvRateTellMore;wait:1000;type:ride_comments=Smooth ride;tapText:Tip Sam;wait:2000;tapText:\$0.30;wait:1000;tapText:Submit;wait:POST /ops/rider/ride/tip;wait:POST /ops/rider/ride/feedback/add")
        assertTrue(requests.toString(), "POST /ops/rider/ride/post_ride_data/get" in requests && "POST /ops/rider/ride/feedback/add" in requests && "POST /ops/rider/ride/tip" in requests)
        assertTrue(shown.joinToString("\n"), shown.none { "\"How was your ride?\"" in it })
        // The tip's amount, as the analytics client stored the sent feedback: $0.30 is 0.3 dollars, not 30.
        val events = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("mixpanel").path, null, SQLiteDatabase.OPEN_READONLY).use { db -> db.rawQuery("SELECT data FROM events", null).use { c -> generateSequence { if (c.moveToNext()) JSONObject(c.getString(0)) else null }.toList() } }
        assertEquals(events.joinToString("\n"), listOf("0.3"), events.filter { it.getString("event") == "ride_feedback_submitted" }.map { it.getJSONObject("properties").getString("tip_amount") })
    }

    /** T14: where riders miss their rides, the service's no-show message is shown once the driver has waited through the pickup window. */
    @Test
    fun missedRideShowsNoShowNotice() {
        val (shown, _) = bookThen(mapOf("backend.no_show" to "on"), "clock:+15m;wait:cancelled as a no-show")
        assertTrue(shown.joinToString("\n"), shown.any { "cancelled as a no-show" in it })
    }

    /**
     * T13: where on-demand rides are capped, choosing On demand clears the pickup (meant); "Your current location" picked again
     * brings the proposal, which is booked; once the ride is over the quota card shows the 1 ride left of 2.
     */
    @Test
    fun onDemandCapBooksAfterPickupChosenAgain() {
        val run = runTrip(mapOf("backend.upcoming_rides_banner" to "on", "backend.sub_services" to "on", "backend.ride_capping" to "2"),
            "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000;wait:3000;tapText:On demand;wait:6000;" +
            "tapText:Where to?;wait:2000;type:drawerContainer=Harbour Road 12;wait:3000;tapText:Harbour Road 12@1;wait:6000;tapText:Select pickup location;wait:2000;" +
            "tapText:Your current location@1;wait:8000;tapText:Book;wait:6000;tapText:Done;wait:4000;clock:+40m;wait:12000")
        val shown = run.shown
        assertTrue(run.requests.toString(), "POST /ops/rider/proposal/prescheduled/recurring/book" in run.requests)
        assertTrue(shown.joinToString("\n"), shown.zipWithNext().any { (a, b) -> a.startsWith("compose \"1\"") && b.startsWith("compose \"Rides left\"") })
    }

    /** T4: the banner's ride drawer of the accepted ride; once the clock passes its pickup time the ride is boarded and the in-ride bar offers "Share my ride". */
    @Test
    fun boardedRideShowsInRideBar() {
        val shown = runTrip(mapOf("backend.upcoming_rides_banner" to "on"),
            "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000;tapText:Where to?;wait:2000;type:drawerContainer=Park Avenue 5;wait:3000;" +
            "tapText:Park Avenue 5@1;wait:6000;tapText:Book;wait:6000;tapText:Done;wait:5000;tapText:Your trip to Park;wait:15000;clock:+8m;wait:Share my ride").shown
        assertTrue(shown.joinToString("\n"), listOf("Sam", "VAN 2121", "Share my ride").all { text -> shown.any { it.startsWith("compose \"$text\"") } })
    }

    /**
     * T14, T3: the banner's ride drawer of the accepted ride (pickup set by dragging the map) names its pickup and drop-off and draws the van's route of its heartbeat
     * on the map: from the van (its marker there) through the pickup to the drop-off.
     */
    @Test
    fun acceptedRideShowsVanRoute() {
        val run = runTrip(mapOf("backend.upcoming_rides_banner" to "on"),
            "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000;drag:40.7306,-73.9866;wait:3000;tapText:Where to?;wait:2000;" +
            "type:drawerContainer=Harbour Road 12;wait:3000;tapText:Harbour Road 12@1;wait:6000;tapText:Book;wait:6000;tapText:Done;wait:5000;tapText:Your trip to Harbour;wait:20000")
        assertTrue(run.requests.toString(), "POST /ops/rider/route/get" in run.requests)
        assertTrue(run.shown.joinToString("\n"), run.shown.any { it.startsWith("compose \"Harbour Road 12\"") })
        assertTrue(run.shown.joinToString("\n"), run.shown.any { it.startsWith("compose \"Start at ") })
        assertTrue(run.screen.joinToString("\n"), run.screen.any { it.startsWith("map polyline ") && it.endsWith(" 40.73060,-73.98660 40.71280,-74.00600") })
        // The van's marker is at the heartbeat's van place; the route, asked for after that heartbeat, starts where the van then was (seconds on).
        val van = run.screen.first { it.startsWith("map polyline ") && it.endsWith(" 40.73060,-73.98660 40.71280,-74.00600") }.split(' ')[2].split(',').map { it.toDouble() }
        assertTrue(run.screen.joinToString("\n"), run.screen.filter { it.startsWith("map marker ") }.map { it.removePrefix("map marker ").split(',').map { c -> c.toDouble() } }
            .any { (lat, lng) -> Math.abs(lat - van[0]) < 0.001 && Math.abs(lng - van[1]) < 0.001 })
    }

    /**
     * T13: in a city that books ahead, a ride booked some two hours ahead has no driver yet, so the banner's tap opens its details
     * dialog (not the ride's drawer): where it starts, its drop-off. The finger turns the time wheel (its centre row, announced "... Selected").
     */
    @Test
    fun rideBookedAheadOpensDetailsDialog() {
        val run = runTrip(mapOf("backend.prescheduling" to "on", "backend.upcoming_rides_banner" to "on"),
            "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000;tapText:Where to?;wait:2000;type:drawerContainer=Harbour Road 12;wait:3000;" +
            "tapText:Harbour Road 12@1;wait:6000;tapText:Double tap to change the time;wait:5000;swipe:-280:Selected;wait:3000;tapText:M;wait:8000;tapText:Reserve;wait:6000;tapText:Done;wait:6000;back;wait:5000;tapText:Your trip to Harbour;wait:8000")
        val dialog = run.screen.dropWhile { it != "dialog" }
        assertTrue(dialog.joinToString("\n"), dialog.any { it.startsWith("compose \"Trip details\"") } && dialog.any { it.startsWith("compose \"Drop-off at Harbour Road 12") })
    }
}
