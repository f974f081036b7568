package via.rider.features.history

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import via.rider.features.accept_proposals.usecase.GetProposalOptionUseCase
import via.rider.features.booking_flow.nextDayTime
import via.rider.features.flexity_reader.data.local.FlexityReaderConfigLocalDataSource
import via.rider.features.flexity_reader.domain.FlexityReaderConfigRepository
import via.rider.features.history.list.adapter.HistoryAdapter
import via.rider.features.history.list.adapter.HistoryItemListener
import via.rider.features.history.list.domain.RideHistoryPaymentEntity
import via.rider.features.trip_details.runTrip
import via.rider.frontend.entity.history.PaymentEventType
import via.rider.start.AppStart

/**
 * A booked ride is listed by the history screen the side menu opens, and a row opens its details; a series booked
 * ahead is listed by My next rides, whose Edit moves its rides.
 */
@RunWith(AppStart.Runner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HistoryTest {
    /**
     * H3, H4: in a city that books rides ahead and repeats them, a ride for tomorrow booked every day opens My next rides
     * with the rides of its series listed; two hours on, a row's Edit opens the wheel on that ride's time, and turning it
     * two slots on moves that ride alone half an hour later. The start command's replay.
     */
    @Test
    fun seriesBookedAheadIsListedAndMoved() {
        val run = runTrip(mapOf("backend.prescheduling" to "on", "backend.recurring" to "on"),
            "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000;" +
            "tapText:Where to?;wait:2000;type:drawerContainer=Harbour Road 12;wait:3000;tapText:Harbour Road 12@1;wait:6000;tapText:Double tap to change the time;wait:5000;" +
            "swipe:-60:Today;wait:3000;tapText:Repeat ride;wait:2000;tapText::;wait:6000;tapText:Reserve;wait:8000;tapText:Done;wait:6000;clock:+2h;tapText:List;wait:3000;" +
            "tap:tvEditScheduledRide@1;wait:6000;swipe:-60:tpTimePicker;wait:3000;tap:btnSetPickupTime;wait:3000;tap:btnPositive@1;wait:6000")
        assertTrue(run.screen.take(20).toString(), run.screen.any { Regex("My next rides \\([2-9]\\)").containsMatchIn(it) } && run.screen.any { "tvEditScheduledRide" in it })
        // The first row moved, the second kept the series' time.
        val (edited, kept) = run.screen.mapNotNull { Regex("#tvPickupTimeInBody \"Pickup (\\d+):(\\d\\d)\\W*([AP])M").find(it)?.destructured }
            .map { (hour, minute, half) -> hour.toInt() % 12 * 60 + minute.toInt() + if (half == "P") 720 else 0 }
        assertEquals(run.screen.toString(), 30, Math.floorMod(edited - kept, 1440))
    }

    /** H1, H2: a booked ride is listed by the side menu's history, its row opens the details and Back returns to the list, which lists the ride once. */
    @Test
    fun rideDetailsOpenFromTheListAndBackReturnsToIt() {
        val run = runTrip(emptyMap(), BOOKED + "row:history_recycler_view@1;wait:5000;back;wait:3000")
        assertTrue(run.out, "RideHistoryDetailsActivity" in run.out && "after back: HistoryActivity" in run.out)
        assertEquals(run.screen.joinToString("\n"), 1, run.screen.count { "\"Ride to Harbour Road 12\"" in it })
    }

    /** H2: a ride's details offer help with it under the layout's own header and button, as the service sends no texts for them. */
    @Test
    fun rideDetailsOfferHelp() {
        val screen = runTrip(emptyMap(), BOOKED + "row:history_recycler_view@1;wait:5000").screen
        assertTrue(screen.joinToString("\n"), screen.any { it.contains("#tvHistoryDetailsIssueHeader \"Having an issue with this ride?\"") } &&
            screen.any { it.contains("#tvHistoryDetailsIssueButton \"Let us know\"") })
    }

    /** H3: a ride booked ahead for tomorrow is cancelled from My next rides: Cancel ride, confirmed, cancels it on the backend, and no ride is left listed. */
    @Test
    fun rideBookedAheadIsCancelled() {
        val run = runTrip(mapOf("backend.prescheduling" to "on"), LOGIN + "tapText:Where to?;wait:2000;type:drawerContainer=Harbour Road 12;wait:3000;tapText:Harbour Road 12@1;wait:6000;" +
            "tapText:Double tap to change the time;${nextDayTime()};tapText:Reserve;wait:6000;tapText:Done;wait:6000;tapText:List;wait:3000;tap:tvCancelRide@1;wait:3000;tapText:Yes, cancel;wait:5000")
        assertTrue(run.requests.toString(), "POST /ops/rider/proposal/prescheduled/recurring/cancel" in run.requests)
        assertTrue(run.screen.joinToString("\n"), run.screen.none { "#tvCancelRide" in it })
    }

    /** H1: the list's last row, shown while more pages may follow, asks for the next page and shows the progress row below it. */
    @Test
    fun lastRowShownAsksForTheNextPage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val logos = GetHistoryEventLogoInfoUseCase(GetProposalOptionUseCase(FlexityReaderConfigRepository({ error("no reader") }, FlexityReaderConfigLocalDataSource(RuntimeEnvironment.getApplication()))))
        val ride = RideHistoryPaymentEntity(null, null, null, null, null, PaymentEventType.RIDE, null, null, "Ride to Harbour Road 12", null, null, "5.00", null, null, null, null, null, null, null)
        val rows = HistoryAdapter(mutableListOf(ride), object : HistoryItemListener {
            override fun applyWindowInsets(windowInsets: androidx.core.graphics.Insets) = Unit
            override fun onPaymentEventClicked(paymentEvent: RideHistoryPaymentEntity?) = Unit
        }, logos)
        var asked = 0
        rows.setLoadMoreCallback { asked++ }
        activity.setContentView(RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); adapter = rows })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, asked)
        assertEquals(2, rows.itemCount)
    }

    private companion object {
        const val LOGIN = "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000;"
        /** A ride to Harbour Road 12 booked now, then the side menu's history. */
        const val BOOKED = LOGIN + "tapText:Where to?;wait:2000;type:drawerContainer=Harbour Road 12;wait:3000;tapText:Harbour Road 12@1;wait:6000;tapText:Book;wait:6000;tapText:Done;wait:5000;" +
            "tap:menuDrawer;wait:1000;tapText:Ride history;wait:5000;"
    }
}
