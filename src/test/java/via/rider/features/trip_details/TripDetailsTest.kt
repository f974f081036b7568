package via.rider.features.trip_details

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import via.rider.features.booking_flow.nextDayTime
import via.rider.start.AppStart
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * A city with the upcoming-rides banner and I'm late books a ride as a journey whose leg with the service waits for its pickup: the
 * banner's trip opens the trip details drawer (pickup and drop-off), whose I'm late opens the rider's options (the
 * cancellation fee asked); back on the drawer, its options share the ride, naming its drop-off and arrival. The start
 * command's replay.
 */
@RunWith(AppStart.Runner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TripDetailsTest {
    @Test
    fun bookedJourneyOpensInTripDetailsDrawer() {
        val run = runTrip(mapOf("backend.upcoming_rides_banner" to "on", "backend.im_late" to "on"),
            "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;" +
            "click:toolbar_button;wait:5000;tapText:Where;wait:2000;type:drawerContainer=Harbour Road 12;wait:3000;tapText:Harbour Road 12@1;wait:5000;tapText:Book;wait:5000;" +
            "tapText:Done;wait:4000;tapText:Your trip to Harbour;wait:5000;tapText:I'm late;wait:4000;back;wait:2000;tapText:More options;wait:2000;tapText:Share my ride;wait:2000")
        val (shown, requests) = run.shown to run.requests
        assertTrue(shown.joinToString(), shown.any { it.startsWith("compose \"Drop-off at Harbour Road 12") })
        assertTrue(requests.toString(), "POST /ops/rider/ride/cancel/fee" in requests)
        val shared = run.out.lines().firstOrNull { it.startsWith("waiting for another app:") }.orEmpty()
        assertTrue(shared, "act=android.intent.action.SEND" in shared && Regex("to Harbour Road 12\\b.*Arriving at \\d").containsMatchIn(shared))
    }

    /**
     * T10: in a city whose proposals are bus journeys, the offer runs out (its sheet shown once; No keeps the proposal) and
     * Book then shows the journey's route: the bus leg's "More departures" lists line 7's later trips, its More opens all of them.
     */
    @Test
    fun busLegOpensMoreDepartures() {
        val run = runTrip(mapOf("backend.live_fixed_route" to "on"),
            "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000;tapText:Where;wait:2000;" +
            "type:drawerContainer=Park Avenue 5;wait:3000;tapText:Park Avenue 5@1;wait:35000;tapText:No;wait:1000;tapText:Book;wait:8000;" +
            "tapText:More departures@1;wait:2000;swipe:-300:Stop A;wait:2000;tapText:More;wait:3000")
        assertTrue(run.out, "after tapText:No: dialog" !in run.out && "after tapText:More: dialog" in run.out)
        val sheet = run.screen.dropWhile { it != "dialog" }
        assertTrue(sheet.joinToString("\n"), sheet.any { it.startsWith("compose \"More departures\"") } && sheet.count { it.startsWith("compose \"Stop B\"") } == 3)
    }

    /**
     * P7: in a city that sells the bus tickets through its operator's app, a bus journey booked ahead offers that app in its
     * trip details from My next rides: Open ticket app, with the app not on the phone, opens its page in the store.
     */
    @Test
    fun busJourneyOpensTicketApp() {
        val run = runTrip(mapOf("backend.prescheduling" to "on", "backend.live_fixed_route" to "on", "backend.ticket_app" to "org.example.citybus"),
            "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000;tapText:Where to?;wait:2000;" +
            "type:drawerContainer=Park Avenue 5;wait:3000;tapText:Park Avenue 5@1;wait:6000;tapText:Double tap to change the time;${nextDayTime()};" +
            "tapText:Reserve;wait:6000;tapText:Done;wait:6000;back;wait:3000;clock:+23h30m;wait:3000;tap:menuDrawer;wait:1000;tapText:My next rides;wait:5000;tapText:List;wait:3000;" +
            "tap:tvViewTrip@1;wait:Stop A;tapText:Open ticket app@1;wait:2000")
        assertTrue(run.out, run.out.lines().any { it.startsWith("waiting for another app:") && "market://details" in it })
    }

    /**
     * P7: in a city that sells the bus tickets in the app, a rider with a card buys the ticket of a bus journey booked ahead from
     * its trip details in My next rides (within the hour before it): Buy ticket opens the tickets page's purchase, whose Confirm pays for a single ride.
     */
    @Test
    fun busJourneyBuysTicket() {
        val run = runTrip(mapOf("backend.prescheduling" to "on", "backend.live_fixed_route" to "on", "backend.buy_ticket" to "on"),
            "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000;tap:menuDrawer;wait:1500;" +
            "tapText:Billing;wait:4000;type:custom_card_number_tv=5555555555554444;type:custom_exp_date_tv=11/29;type:custom_security_tv=737;tap:btnSave;wait:5000;back;wait:1000;back;wait:1000;" +
            "tapText:Where to?;wait:2000;type:drawerContainer=Park Avenue 5;wait:3000;tapText:Park Avenue 5@1;wait:6000;tapText:Double tap to change the time;${nextDayTime()};" +
            "tapText:Reserve;wait:6000;tapText:Done;wait:6000;back;wait:3000;clock:+23h30m;wait:3000;tap:menuDrawer;wait:1000;tapText:My next rides;wait:5000;tapText:List;wait:3000;" +
            "tap:tvViewTrip@1;wait:Stop A;tapText:Buy ticket@1;wait:4000;" +
            "dart:onPurchaseMake('{\"single_ride\":1}','2.75','$');wait:1000;tapText:Confirm;wait:Payment approved")
        assertTrue(run.requests.toString(), "POST /ops/rider/tickets/purchase" in run.requests)
        assertTrue(run.shown.joinToString(), run.shown.any { it.startsWith("compose \"Payment approved") })
    }

    /**
     * P6: a ride booked for tomorrow, half an hour before its pickup, shows its trip from My next rides: View trip details
     * opens the route of its legs, the own-service leg to Harbour Road 12.
     */
    @Test
    fun nextRideShowsItsTrip() {
        val run = runTrip(mapOf("backend.prescheduling" to "on"),
            "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000;tapText:Where to?;wait:2000;" +
            "type:drawerContainer=Harbour Road 12;wait:3000;tapText:Harbour Road 12@1;wait:6000;tapText:Double tap to change the time;${nextDayTime()};" +
            "tapText:Reserve;wait:6000;tapText:Done;wait:6000;back;wait:3000;clock:+23h30m;wait:3000;tap:menuDrawer;wait:1000;tapText:My next rides;wait:5000;tapText:List;wait:3000;tap:tvViewTrip@1;wait:8000")
        assertTrue(run.out, "after tap:tvViewTrip@1: MultilegRouteActivity" in run.out)
        assertTrue(run.requests.toString(), "POST /ops/rider/trip/legs_details" in run.requests)
        assertTrue(run.shown.joinToString(), run.shown.any { "Harbour Road 12" in it })
    }

    /**
     * P6: in a city whose proposals are bus journeys, a journey booked for tomorrow is listed under that day in My next rides,
     * its walks in minutes; half an hour before it, View trip details opens its walk to Stop A (its minutes) and line 7, not a
     * van ride; Back returns to the list.
     */
    @Test
    fun busJourneyShowsItsLegs() {
        val day = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US))
        val run = runTrip(mapOf("backend.prescheduling" to "on", "backend.live_fixed_route" to "on"),
            "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000;tapText:Where to?;wait:2000;" +
            "type:drawerContainer=Park Avenue 5;wait:3000;tapText:Park Avenue 5@1;wait:6000;tapText:Double tap to change the time;${nextDayTime()};" +
            "tapText:Reserve;wait:6000;tapText:Done;wait:6000;tapText:List;wait:$day,;back;wait:3000;clock:+23h30m;wait:3000;tap:menuDrawer;wait:1000;" +
            "tapText:My next rides;wait:5000;tapText:List;wait:3000;tap:tvViewTrip@1;wait:Walk to Stop A;wait:3 min;back;wait:$day,")
        assertTrue(run.out, "after tap:tvViewTrip@1: MultilegRouteActivity" in run.out && "after back: MyNextJourneysActivity" in run.out)
        assertTrue(run.screen.joinToString("\n"), run.screen.any { "#tvRideDate \"$day," in it } &&
            listOf("3", "2").all { m -> run.shown.any { it.startsWith("compose \"$m\"") } })
    }

    /**
     * T5: a rider who will be late books a different ride: I'm late, Book a different ride, Book a new ride and OK cancel
     * the booked ride and offer its trip again at the chosen time; Book books it, and the upcoming-rides banner shows it.
     */
    @Test
    fun lateRiderBooksDifferentRide() {
        val run = runTrip(mapOf("backend.upcoming_rides_banner" to "on", "backend.im_late" to "on"),
            "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;" +
            "click:toolbar_button;wait:5000;tapText:Where;wait:2000;type:drawerContainer=Harbour Road 12;wait:3000;tapText:Harbour Road 12@1;wait:5000;tapText:Book;wait:5000;" +
            "tapText:Done;wait:4000;tapText:Your trip to Harbour;wait:5000;tapText:I'm late;wait:4000;tapText:Book a different ride;wait:4000;" +
            "tapText:Book a new ride;wait:2000;tapText:OK, book a new ride;wait:15000;tapText:Book;wait:8000;tapText:Done;wait:Your trip to Harbour Road 12")
        val rebook = run.requests.dropWhile { !it.endsWith("/ride/details/get") }
        val steps = listOf("recurring/cancel", "recurring/validate", "recurring/book").map { step -> rebook.indexOfFirst { it.endsWith(step) } }
        assertTrue(run.requests.toString(), rebook.isNotEmpty() && steps.none { it < 0 } && steps == steps.sorted())
        assertTrue(run.shown.joinToString(), run.shown.any { it.startsWith("compose \"Your trip to Harbour Road 12") })
    }
}
