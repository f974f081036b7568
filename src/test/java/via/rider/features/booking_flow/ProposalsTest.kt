package via.rider.features.booking_flow

import android.os.Looper
import com.google.android.gms.maps.model.CameraPosition
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import via.rider.AppComponent
import via.rider.RiderAppComponent
import via.rider.activities.RiderActivity
import via.rider.backend.BackendStandIn
import via.rider.features.accept_proposals.models.AcceptProposalModel
import via.rider.features.proposal.analytics.ProposalClickType
import via.rider.frontend.entity.location.EnteredLocation
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.model.AddressEntity
import via.rider.model.SelectionOption
import via.rider.repository.repository.RepositoriesContainer
import via.rider.start.AppStart
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.idle.ClickSetDestinationEvent
import via.rider.statemachine.events.idle.ClickSetOriginEvent
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.events.map.MapReadyEvent
import via.rider.statemachine.payload.ClickSetOriginEventPayload
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.viewmodel.LegacyMapViewModel
import via.rider.viewmodel.PrescheduleViewModel
import via.rider.viewmodel.ProposalViewModel

/**
 * A booking from a chosen origin and destination: the trip state machine reaches the pre-schedule validation,
 * PrescheduleViewModel sends the app's proposal request (ValidatePrescheduledRideRequest) to the backend stand-in, the
 * proposals list (ProposalViewModel) gets the stand-in's proposal, and accepting it books a ride, as MapActivityKt
 * hands the accepted proposal to LegacyMapViewModel (the rider has no payment method, so there is no nonce).
 */
@RunWith(AppStart.Runner::class)
class ProposalsTest {
    /** A Hilt-injected rider activity like MapActivity, whose view models the state machine registers. */
    class Host : RiderActivity()

    /** The proposal's card shows in the collapsed drawer, its pickup time on screen with a size, and the footer's Book below it (not at the screen's top). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun proposalCardShowsInCollapsedDrawer() {
        val lines = proposalThen("prescheduling" to "off", "wait:1000")
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Pickup at") && " @0,0 " !in it && "zero-size" !in it && "outside" !in it })
        fun top(text: String) = lines.filter { it.startsWith("compose \"$text") }.maxOf { Regex(" @\\d+,(\\d+) ").find(it)!!.groupValues[1].toInt() }
        assertTrue(lines.joinToString("\n"), top("Book ride") > top("Pickup at"))
    }

    /** In a city that books ahead, a ride booked for the next day opens the rider's next rides on that day (not on today, which has none). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun rideBookedForNextDayShowsOnItsDayInNextRides() {
        val lines = proposalThen("prescheduling" to "on", "tapText:Double tap to change the time;${nextDayTime()};tapText:Reserve;wait:6000;tapText:Done;wait:6000")
        assertTrue(lines.joinToString("\n"), lines.any { "\"My next rides (1)\"" in it } && lines.none { "No rides on this day" in it })
    }

    /** M10: in a city that books ahead, the proposal for the next day names its day on the card (not the time alone). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun proposalForNextDayNamesItsDay() {
        val lines = proposalThen("prescheduling" to "on", "tapText:Double tap to change the time;${nextDayTime()};wait:Reserve ride")
        assertTrue(lines.joinToString("\n"), lines.any { Regex("compose \"(Mon|Tues|Wednes|Thurs|Fri|Satur|Sun)day ").containsMatchIn(it) })
    }

    /** P5: a ride booked for the next day is confirmed with the service's title before the rider goes on. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun rideBookedAheadIsConfirmed() {
        val lines = proposalThen("prescheduling" to "on", "tapText:Double tap to change the time;${nextDayTime()};tapText:Reserve;wait:6000")
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Your ride is booked\"") } && lines.any { it.startsWith("compose \"Done\"") })
    }

    /** P5: in a city that offers the return, the booked-ahead confirmation's Book return opens the return's schedule step, whose time brings the return's proposal. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bookedAheadConfirmationBooksReturn() {
        System.setProperty("backend.book_return", "on")
        val lines = try {
            proposalThen("prescheduling" to "on", "tapText:Double tap to change the time;${nextDayTime()};tapText:Reserve;tapText:Book return;wait:Leave at a set time;tapText:Schedule;wait:Pickup at")
        } finally { System.clearProperty("backend.book_return") }
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Pickup at") })
    }

    /** M10: in a city that books rides only ahead, a ride asked for again (another destination after the request was cancelled) is proposed for the time already set. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun onlyAheadCityProposesNextDestinationForSetTime() {
        val lines = proposalThen("block_on_demand" to "on", "tapText:Schedule;wait:Book ride;back;tapText:Yes;wait:3000;tapText:Where to?;wait:2000;" +
            "type:drawerContainer=Park Avenue 5;wait:3000;tapText:Park Avenue 5@1;wait:Book ride")
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Book ride") })
    }

    /** M10: a city booked out for the next hour answers a ride now with its notice; Choose a time opens the schedule step, whose later time is proposed. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bookedOutCityNoticeOpensTimeslotsPicker() {
        System.setProperty("backend.unavailable_minutes", "60")
        val lines = try { proposalThen("prescheduling" to "on", "tapText:Choose a time;${nextDayTime()};wait:Pickup at") } finally { System.clearProperty("backend.unavailable_minutes") }
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Pickup at") })
    }

    /** M10: a city whose rides ahead are all booked answers a ride asked for the next day with its notice; Book now opens the schedule step at Now. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aheadFullCityNoticeBooksNow() {
        System.setProperty("backend.ahead_full", "on")
        val lines = try { proposalThen("prescheduling" to "on", "tapText:Double tap to change the time;${nextDayTime()};" +
            "tapText:Book now;wait:Today, Now") } finally { System.clearProperty("backend.ahead_full") }
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Today, Now\"") })
    }

    /** P1: while the city plans the proposal, the drawer shows the loading text (its animation above it), no proposal yet; the text is its element's description, found by the step. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun proposalLoadingShowsWhileCityPlans() {
        System.setProperty("backend.proposal_delay_ms", "5000")
        System.setProperty("app.actions", "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;" +
            "wait:5000;tapText:Where to?;wait:2000;type:drawerContainer=Harbour Road 12;wait:3000;tapText:Harbour Road 12@1;tapText:Finding the best ride for you")
        try { AppStart().start() } finally { System.clearProperty("app.actions"); System.clearProperty("backend.proposal_delay_ms") }
        val lines = File("target/app-start/views.txt").readLines().map { it.trim() }
        assertTrue(lines.joinToString("\n"), lines.none { "Book ride" in it })
    }

    /** A city that books ahead: the chosen destination goes through the booking flow to its proposal, and Book confirms the ride. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bookingAheadCityBooksThroughBookingFlow() {
        val lines = proposalThen("prescheduling" to "on", "tapText:Book;wait:6000")
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Booking confirmed\"") })
    }

    /** In a city that books ahead, the proposal's time chip opens the schedule step with the times to book for. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun scheduleChipOpensTimesToBookAhead() {
        val lines = proposalThen("prescheduling" to "on", "tapText:Double tap to change the time;wait:5000")
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Leave at a set time\"") } && lines.none { "Something went wrong" in it })
    }

    /** In a city that books rides now only, the proposal's passengers chip opens the passengers step (not a drawer waiting for ever). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun passengersChipOpensPassengersStep() {
        val lines = proposalThen("max_passengers" to "4", "tapText:Double tap to change passengers;wait:5000")
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Passengers\"") } && lines.none { "Something went wrong" in it })
    }

    /** In a city that verifies card payments with 3-D Secure, Book with the rider's card opens the issuer's page, whose Confirm books the ride. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cardBookingVerifiedWith3ds() {
        val card = "open:via.rider.features.payments.activity.EditCreditCardActivityKT;wait:4000;type:custom_card_number_tv=4111111111111111;" +
            "type:custom_exp_date_tv=03/30;type:custom_security_tv=123;click:btnSave;wait:6000;open:via.rider.activities.MapActivityKt;wait:6000;"
        val lines = proposalThen("3ds" to "on", "tapText:Book;wait:8000;page:riderapp.example.adyen://adyen?redirectResult=AUTHORISED;wait:6000", card)
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Booking confirmed\"") })
    }

    @Test
    fun proposalsFromStandInAndAcceptBooksRide() {
        BackendStandIn.start()
        try {
            fun settle(until: () -> Boolean): Boolean {
                repeat(300) { if (until()) return true; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100) }
                return until()
            }
            // The logged-in rider, as the login response stores it, in the city of the map's location.
            RepositoriesContainer.getInstance().accountRepository.saveCredentials(7L, "token-7")
            val origin = ViaLatLng(32.08, 34.78)
            val destination = ViaLatLng(32.10, 34.80)
            val city = GlobalScope.async(Dispatchers.IO) { RiderAppComponent.get().getUpdateCityUseCase().updateCityByLocation(origin) }
            assertTrue(settle { city.isCompleted })
            runBlocking { city.await() }.getOrThrow()
            // The app's crash handler swallows what fails (on any thread); kept for the failure message.
            val crashes = mutableListOf<Throwable>()
            val appHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { t, e -> crashes += e; appHandler?.uncaughtException(t, e) }
            val activity = Robolectric.buildActivity(Host::class.java).setup().get()
            val machine = TripStateMachine.getInstance()
            machine.registerViewModel(activity, PrescheduleViewModel::class.java) {}
            val proposals = machine.registerViewModel(activity, ProposalViewModel::class.java) {}.value!!

            val selections = AppComponent.getAppComponent().getMapActivityHandler()
            machine.dispatch(MapReadyEvent::class.java, origin)
            machine.dispatch(MapMoveFinishedEvent::class.java, CameraPosition.Builder().target(origin.toLatLng()).zoom(17f).build())
            machine.dispatch(ClickSetOriginEvent::class.java, ClickSetOriginEventPayload(origin))
            // The points the rider chose from search results, with their addresses; both ready, as MapActivityViewModel reports it.
            selections.setOriginLocation(origin, SelectionOption.Default, address = AddressEntity("Harbour Road 12"))
            machine.dispatch(ClickSetDestinationEvent::class.java, destination)
            selections.setDestinationLocation(destination, address = AddressEntity("Station Square 3"))
            machine.dispatch(DestinationIsReadyForProposalEvent::class.java)

            assertTrue("the proposals list got no proposal; state ${machine.state.javaClass.simpleName}, " + crashes.filter { "PackageManager" !in it.toString() }.joinToString { it.toString() }, settle { proposals.selectedProposal.value != null })
            assertTrue(machine.state is PrescheduleProposalsListState)
            val proposal = proposals.proposalsListFlow.value.single()
            assertEquals(origin.lat, proposal.rideInfo!!.origin!!.latlng!!.lat, 1e-9)
            assertEquals(destination.lng, proposal.rideInfo!!.destination!!.latlng!!.lng, 1e-9)

            // The rider books the selected card; the accepted proposal is booked as MapActivityKt does.
            proposals.onProposalAction(ProposalClickType.BOOK_BUTTON_CLICK, proposals.selectedProposal.value)
            assertEquals(proposal.proposalId.toString(), proposals.paymentVerificationFlow.value!!.purchaseId)
            val map = machine.registerViewModel(activity, LegacyMapViewModel::class.java) {}.value!!
            map.acceptProposal(AcceptProposalModel(proposals.selectedProposalContainer.value!!, null, EnteredLocation(origin), EnteredLocation(destination)))
            assertTrue(settle { map.prescheduleBookingSuccessModelLiveData.value != null })
            val booked = map.prescheduleBookingSuccessModelLiveData.value!!.response
            assertNotNull(booked.uuid)
            assertEquals(proposal.rideInfo!!.pickupStartTs, booked.pickupStartTimestamp)
        } finally {
            BackendStandIn.stop()
        }
    }

    /** In a city that books ahead, Back from the next rides that a ride booked for the next day opened shows the home search (not the spent proposal). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun backFromNextRidesAfterBookingAheadShowsHomeSearch() {
        val lines = proposalThen("prescheduling" to "on", "tapText:Double tap to change the time;${nextDayTime()};tapText:Reserve;wait:6000;tapText:Done;wait:6000;back;wait:3000")
        assertTrue(lines.joinToString("\n"), lines.first().endsWith("MapActivityKt") && lines.any { it.startsWith("compose \"Where to?\"") } && lines.none { "Book ride" in it })
    }

    /** Logs in, takes the [first] steps, searches to Harbour Road 12's proposal in a city with the backend's [setting], then takes the [steps]; the views left shown. A city that books ahead (or only ahead) takes 1 s to answer its validate (as over a network: the loading state, sent on another thread, shows first). */
    private fun proposalThen(setting: Pair<String, String>, steps: String, first: String = ""): List<String> {
        val delay = setting.second == "on" && setting.first in listOf("prescheduling", "block_on_demand")
        if (delay) System.setProperty("backend.proposal_delay_ms", "1000")
        System.setProperty("backend.${setting.first}", setting.second)
        System.setProperty("app.actions", "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;" +
            "wait:5000;${first}tapText:Where to?;wait:2000;type:drawerContainer=Harbour Road 12;wait:3000;tapText:Harbour Road 12@1;wait:6000;$steps")
        try { AppStart().start() } finally { System.clearProperty("app.actions"); System.clearProperty("backend.${setting.first}"); if (delay) System.clearProperty("backend.proposal_delay_ms") }
        return File("target/app-start/views.txt").readLines().map { it.trim() }
    }
}

/** The schedule step's wheel turned to the next day once its row shows, and its time taken once the step's header names that day. */
internal fun nextDayTime(): String =
    LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("EEE MMM dd", Locale.US)).let { day -> "wait:$day;swipe:-44:Today;wait:$day,;tapText:M" }
